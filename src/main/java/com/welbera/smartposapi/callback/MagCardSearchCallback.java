package com.welbera.smartposapi.callback;

/**
 * Unlike IcCardSearchCallback, this has no result code 2 for an unknown card.
 */
public interface MagCardSearchCallback {
    //刷卡正常
    public static int RESULT_SUCCESS = 0;
    //刷卡超时
    public static int RESULT_TIMEOUT = 1;
    //刷卡失败，未知原因
    public static int RESULT_OTHER_ERROR = -1;
    /**
     * 磁卡寻卡的结果回调
     * @param result 返回结果, 注意是否在UI线程
     */
    public void onSearchResult(int result);
}
