package com.welbera.smartposapi.callback;

/**
 * 接触智能卡寻卡的结果回调
 */
public interface IcCardSearchCallback {
    //读取IC卡正常
    public static int RESULT_SUCCESS = 0;
    //读取IC卡超时
    public static int RESULT_TIMEOUT = 1;
    //读卡失败，未知原因
    public static int RESULT_OTHER_ERROR = -1;
    //读到非法卡和禁用卡
    public static int RESULT_FIND_UNKONW_CARD = 2;
    /**
     * 接触智能卡寻卡的结果回调
     *
     * @param result 返回结果, 注意是否在UI线程
     */
    public void onSearchResult(int result);
}
