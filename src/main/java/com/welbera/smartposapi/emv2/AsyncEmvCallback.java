package com.welbera.smartposapi.emv2;

import com.welbera.middleware.emvl2lib.EmvAidCandidate;

/**
 *  类描述：EMV回调封装
 */
public abstract class AsyncEmvCallback {

    /**
     * Aid选择回调
     *
     * @param candidateList 候选列表
     * @param listener      选择监听
     */
    protected abstract void aidSelect(EmvAidCandidate[] candidateList, EmvL2.AidSelectListener listener);

    /**
     * 密码输入回调
     *
     * @param type       密码类型
     * @param retryCount 密码剩余重试次数
     * @param listener   密码输入监听
     */
    protected void setPin(int type, int retryCount, EmvL2.PinListener listener) {
        // do nothing basically
    }

    /**
     * 密码校验结果回调
     *
     * @param result     密码校验结果
     * @param type       密码类型
     * @param retryCount 密码剩余重试次数
     * @param data       保留字段
     */
    protected void onPinResult(int result, int type, int retryCount, byte[] data) {
    }

    /**
     * 证书确认回调
     *
     * @param name       发卡行名称
     * @param sn         证书序列号
     * @param listener   证书确认监听
     */
    protected abstract void certConfirm(byte[] name, byte[] sn, EmvL2.CertConfirmListener listener);

    /**
     * PAN确认回调
     *
     * @param pan        PAN
     * @param listener   PAN确认监听
     */
    protected void panConfirm(String pan, EmvL2.PanConfirmListener listener) {
        // by default confirms.
        listener.onPanConfirm();
    }

    /**
     * 流程结束回调
     *
     * @param result 流程结果
     */
    protected abstract void processResult(int result);

}
