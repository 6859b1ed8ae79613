package com.welbera.smartposapi.callback;

/**
 * cardType can also be CARD_TYPE_UNKNOWN (255). Interface fields are implicitly static final even
 * without the final keyword.
 */
public interface RfSearchCallback {
    //寻卡正常
    public static int RESULT_SUCCESS = 0;
    //寻卡超时
    public static int RESULT_TIMEOUT = 1;
    //寻卡失败，未知原因
    public static int RESULT_OTHER_ERROR = -1;

    //M1卡
    public static int CARD_TYPE_M1 = 68;
    //A类卡
    public static int CARD_TYPE_A = 20;
    //B类卡
    public static int CARD_TYPE_B = 36;
    //多张卡
    public static int CARD_TYPE_MULTI = 132;
    //未知类型的卡
    public static int CARD_TYPE_UNKNOWN = 255;
    /**
     * 射频寻卡的结果回调
     * @param result 返回结果, 注意是否在UI线程
     * @param cardType 返回卡类型，参考 CARD_TYPE_M1，CARD_TYPE_A，CARD_TYPE_B，CARD_TYPE_MULTI
     * @param uuid 唯一序列号
     * @param ats 卡属性
     */
    public void onSearchResult(int result, int cardType, byte[] uuid, byte[]ats);

}
