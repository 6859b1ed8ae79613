/*
 * Listener for contactless card search results; cardType takes one of the CARD_TYPE codes, with
 * 0xFF meaning an unsupported card.
 */
package com.welbera.smartpos.card;

public interface RfSearchCallback {
    public static int RESULT_SUCCESS = 0; // 成功
    public static int RESULT_TIMEOUT = 1; // 超时
    public static int RESULT_OTHER_ERROR = -1; // 其他错误
    public static int CARD_TYPE_M1 = 0x44; // M1类非接触IC卡
    public static int CARD_TYPE_A = 0x14; // TYPE-A类非接触IC卡
    public static int CARD_TYPE_B = 0x24; // TYPE-B类非接触IC卡
    public static int CARD_TYPE_MULTI = 0x84; // UL类或其他类非接触IC卡
    public static int CARD_TYPE_UNKNOWN = 0xFF; // 找到不支持的卡类型

    /**
     * CardReader's adapters pass the ATQA bytes in this last argument.
     */
    public void onSearchResult(int retCode, int cardType, byte[] snr,
                               byte[] info);
}
