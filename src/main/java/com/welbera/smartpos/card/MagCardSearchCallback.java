/*
 * Listener for magnetic stripe search results, whose retCode constants reuse CardReader's SUCCESS,
 * OVERTIME and FAIL values.
 */
package com.welbera.smartpos.card;

public interface MagCardSearchCallback {
    public static int RESULT_SUCCESS = CardReader.SUCCESS; // 成功
    public static int RESULT_TIMEOUT = CardReader.OVERTIME;  // 超时
    public static int RESULT_OTHER_ERROR = CardReader.FAIL; // 其他错误

    public void onSearchResult(int retCode);
}
