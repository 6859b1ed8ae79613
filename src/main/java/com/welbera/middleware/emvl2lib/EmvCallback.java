package com.welbera.middleware.emvl2lib;

/**
 * The default methods below are protected, so a subclass in any package can override them.
 */
public abstract class EmvCallback {
    /**
     * These constants are public and not final, so any code can reassign them.
     */
    public static int EMV_OFFLINEPIN = 1;                //离线pin
    public static int EMV_OFFLINE_ONLY = 2;                //仅离线pin
    public static int EMV_ONLINEPIN = 3;                    //在线pin
    public static int EMV_EC_ONLINEPIN    = 4;            //q电子现金联机pin
    public static int EMV_OFFLINEPIN_ENCRYPT = 5;       //离线pin密文

    public static int EMV_ACCOUNT_TYPE_DEFAULT = 1;        //默认
    public static int EMV_ACCOUNT_TYPE_SAVINGS = 2;        //储蓄卡
    public static int EMV_ACCOUNT_TYPE_CHEQUE_DEBIG = 3;    //借记卡
    public static int EMV_ACCOUNT_TYPE_CREDIT = 4;        //信用卡
    //证件类型
    public static int EMV_CERT_TYPE_ID_CARD = 0;            //身份证
    public static int EMV_CERT_TYPE_OFFICERS = 1;            //军官证
    public static int EMV_CERT_TYPE_PASSPORT = 2;            //护照
    public static int EMV_CERT_TYPE_ARRIVAL_CARD = 3;        //入境证
    public static int EMV_CERT_TYPE_INTERIM_ID = 4;        //临时ID
    public static int EMV_CERT_TYPE_OTHERS = 5;            //其他证件

    //0-取消或不支持，1-确认
    public static int EMV_LCD_MSG_OK = 1;
    public static int EMV_LCD_MSG_CANCEL = 0;


    //aid选择
    public abstract int aidSelect(EmvAidCandidate aidCandidates[]);

    /**
     * pan confirm
     * call back interface
     *
     * @param pan
     * @return 0-用户取消，1-继续流程
     */
    public abstract int panConfirm(byte[] pan);

    /**
     * issuerReference call back interface
     *
     * @param pan
     * @return 0-接口取消，1-接口成功
     */
    protected int issuerReference(byte[] pan) {
        // 0 is the cancel result in the documented return codes.
        return 0;
    }

    ;

    /**
     * accountTypeSelect call back interface
     *
     * @return 0-取消或不支持，非0-其他
     */
    protected int accountTypeSelect() {
        // 0 reports cancelled or unsupported, per the documented codes.
        return 0;
    }

    ;

    /**
     * certConfirm call back interface
     *
     * @param certType 证件类型
     * @param certNo   证件号码
     * @return -1-参数或执行错误，0-接口取消，1-接口成功
     */
    public abstract int certConfirm(byte[] certType, byte[] certNo);

    /**
     * get pin call back interface
     *
     * @param pinType  pin类型
     * @param panSn
     * @return pin数据
     */
    public abstract EmvCallbackGetPinResult getPin(int pinType, int panSn);

    /**
     * qpboc电子现金确认call back interface
     *
     * @return 0-接口取消，1-接口成功
     */
    protected int confirmEC() {
        return 0;
    }

    ;

    /**
     * QPBOC CVM_LCD_MSG call back interface
     *
     * @param title
     * @param msg
     * @param isYesNo
     * @param timeout
     * @return 0-取消或不支持，1-其他
     */
    protected int lcdMsg(byte[] title, byte[] msg, boolean isYesNo, int timeout) {
        // 0 reports cancelled or unsupported, whatever isYesNo and timeout are.
        return 0;
    }

    ;

    /**
     * QPBOC TAC_ABNORMAL call back interface
     *
     * @param result
     * @return 0-删除失败, 1-删除成功
     */
    protected int deleteOfflineFailRec(byte[] result) {
        // 0 reports that deletion failed.
        return 0;
    }

    /**
     * QPBOC 终端风险管理
     *
     * @param pan
     * @param panSn
     * @return 风险管理结果
     */
    protected EmvRiskManageResult termRiskManage(byte[] pan, int panSn) {
        // The default provides no risk-management result, so callers receive null.
        return null;
    }
}
