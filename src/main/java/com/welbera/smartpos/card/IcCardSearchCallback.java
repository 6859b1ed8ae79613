/*
 * Listener for contact IC card search results; its interface fields are implicitly final retCode
 * constants.
 */
package com.welbera.smartpos.card;

public interface IcCardSearchCallback {
    public static int RESULT_SUCCESS = 0; // 成功
    public static int RESULT_TIMEOUT = 1; // 超时
    public static int RESULT_FIND_UNKONW_CARD = 2; // 找到未知卡
    public static int RESULT_OTHER_ERROR = -1; // 其他错误

    public void onSearchResult(int retCode);
}
