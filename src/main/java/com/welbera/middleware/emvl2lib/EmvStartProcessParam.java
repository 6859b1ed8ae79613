/*
 * Collects the inputs for starting an EMV transaction: amounts, date and time, sequence number,
 * process and transaction type, contact or contactless channel, force-online switches, currency
 * and country codes, terminal capability bytes and SM support. Each instance field is public and
 * also has a getter and a setter. The setter returns the same object, so settings can be chained.
 * The setters neither validate nor copy what they are given, and the int and byte constants only
 * name the expected values.
 */
package com.welbera.middleware.emvl2lib;

public class EmvStartProcessParam {

    // 交易通道类型。
    public static final int EMV_API_CHANNEL_FROM_ICC = 0;
    /**
     * These are the values for mChannelType. Its initializer is 0, so an unset channel means
     * EMV_API_CHANNEL_FROM_ICC.
     */
    public static final int EMV_API_CHANNEL_FROM_PICC = 0x01;

    // 应用类型。
    public static final int EMV_API_PROC_PBOC_FULL = 0;
    /**
     * These are the values for mProcType. An unset int field defaults to 0, which equals
     * EMV_API_PROC_PBOC_FULL.
     */
    public static final int EMV_API_PROC_PBOC_SIMPLE = 0x01;
    public static final int EMV_API_PROC_QPBOC = 0x02;

    // 交易类型。
    public static final int EMV_API_TRANS_TYPE_NORMAL = 0;
    /**
     * These are the values for mTransType. When it is not set, 0 means EMV_API_TRANS_TYPE_NORMAL.
     */
    public static final int EMV_API_TRANS_TYPE_GET_EC = 0x01;
    public static final int EMV_API_TRANS_TYPE_ICC_LOG = 0x02;
    public static final int EMV_API_TRANS_TYPE_ICC_EC_LOADLOG = 0x03;
    

    // 交易金额。
    public long mTransAmt;

    // 返现金额。
    public long mCashbackAmt;

    // 交易日期，交易时间。
    public byte[] mTransDate;
    /**
     * Array fields keep the caller's reference, so later changes to that array show up here.
     */
    public byte[] mTransTime;
    /**
     * With no initializer, these three ints start at 0 until a setter or direct assignment changes
     * them.
     */
    public int mSeqNo;
    public int mProcType;
    public int mTransType;

    // TAG9C的值
    public byte mTag9CValue;


    /**
     * Defaults to false until set.
     */
    public boolean mIsSupportEC;

    // 当前交易通道类型，Emv模块是无法感知是接触IC卡还是非接触流程。
    // 取值参考EMV_API_CHANNEL_FROM_ICC / EMV_API_CHANNEL_FROM_PICC
    public int mChannelType = 0;

    // 非接强制联机参数
    public int mQpbocExceptionT2;		// 复合电子现金联机请求异常处理，默认为0x00
    /**
     * Both force-online switches start false, so forcing online needs an explicit true.
     * mQpbocExceptionT2 gets its 0 default from Java, not from an initializer.
     */
    public boolean mIsQpbocForceOnline = false;

    // 接触强制联机参数
    public boolean mIsPbocForceOnline = false;
	
    // 交易货币代码
    public byte[] mTransCurrCode;
    // 终端国家代码
    public byte[] mTermCountryCode;

    // 收单交易类型
    public static final byte EMV_TRANS_CONSUME = 0x00;  // 消费
    /**
     * The values are not contiguous, and EMV_TRANS_EC_CASHLOAD (0x23) is declared after 0x24, so
     * refer to these by name rather than by their order.
     */
    public static final byte EMV_TRANS_GOODS = 0x01;  // 自助购货
    public static final byte EMV_TRANS_SERVICES = 0x02;  // 自助服务类
    public static final byte EMV_TRANS_CASH = 0x03;  // 取现
    public static final byte EMV_TRANS_CASHBACK = 0x04;  // 带返现消费
    public static final byte EMV_TRANS_INQUIRY = 0x05;  // 查询
    public static final byte EMV_TRANS_TRANFER = 0x06;  // 转账
    public static final byte EMV_TRANS_ADMIN = 0x07;  // 管理员操作
    public static final byte EMV_TRANS_CASHDEPOSIT = 0x08;  // 存现
    public static final byte EMV_TRANS_PAYMENT = 0x09;  // 缴费
    public static final byte EMV_TRANS_PBOCLOG = 0x0A;  // 脚本通知
    public static final byte EMV_TRANS_PREAUTH = 0x0C;  // 预授权
    public static final byte EMV_TRANS_EC_BINDLOAD = 0x21;  // 最小余额充值绑定电子现金
    public static final byte EMV_TRANS_EC_NOBINDLOAD = 0x22;  // 最小余额充值
    public static final byte EMV_TRANS_EC_UPLOAD = 0x24;  // 电子现金余额上送
    public static final byte EMV_TRANS_EC_CASHLOAD = 0x23;  // 电子现金现金充值
    public static final byte EMV_TRANS_EC_INQUIRE_AMOUNT = 0x25;  // 电子现金余额查询
    public static final byte EMV_TRANS_EC_CASHLOAD_VOID = 0x26;  // 电子现金充值冲正
    public static final byte EMV_TRANS_EC_LOADLOG = 0x27;  // 电子现金脚本结果发送
    public static final byte EMV_TRANS_RF_BINDLOAD = 0x31;  // 非接绑定充值
    public static final byte EMV_TRANS_RF_NOBINDLOAD = 0x32;  // 非接非绑定充值
    public static final byte EMV_TRANS_RF_CASHLOAD = 0x33;  // 非接现金充值
    public static final byte EMV_TRANS_RF_INQUIRE_AMOUNT = 0x34;  // 非接余额查询
    public static final byte EMV_TRANS_RF_UPLOAD = 0x35;  // 非接余额上送
    public static final byte EMV_TRANS_RF_CASHLOAD_VOID = 0x36;  // 非接充值冲正
    public static final byte EMV_TRANS_RF_UPTCARDINFO = 0x38;  // 非接更新卡片信息
    
    
    /**
     * mType, mAddCap, mCap and mIfdSerialNum have no initializer and stay null until assigned.
     */
    public byte[] mType;
    // 是否支持国密
    public byte mSupportSM;
    // 转发器序列号
    public byte[] mIfdSerialNum;
    
    public byte[] mAddCap;
    public byte[] mCap;



    /**
     * Getter names keep the m prefix of the field, for example getmProcType.
     */
    public int getmProcType() {
        return mProcType;
    }

    /**
     * Returns this so calls chain, for example new
     * EmvStartProcessParam().setmTransAmt(100).setmProcType(EMV_API_PROC_QPBOC) sets amount 100
     * and process type 2.
     */
    public EmvStartProcessParam setmProcType(int mProcType) {
        this.mProcType = mProcType;
        return this;
    }

    public int getmTransType() {
        return mTransType;
    }

    public EmvStartProcessParam setmTransType(int mTransType) {
        this.mTransType = mTransType;
        return this;
    }

    public int getmSeqNo() {
        return mSeqNo;
    }

    public EmvStartProcessParam setmSeqNo(int mSeqNo) {
        this.mSeqNo = mSeqNo;
        return this;
    }

    public long getmTransAmt() {
        return mTransAmt;
    }

    public EmvStartProcessParam setmTransAmt(long mTransAmt) {
        this.mTransAmt = mTransAmt;
        return this;
    }

    public long getmCashbackAmt() {
        return mCashbackAmt;
    }

    public EmvStartProcessParam setmCashbackAmt(long mCashbackAmt) {
        this.mCashbackAmt = mCashbackAmt;
        return this;
    }

    public byte[] getmTransDate() {
        return mTransDate;
    }

    /**
     * The array is stored as given, not copied.
     */
    public EmvStartProcessParam setmTransDate(byte[] mTransDate) {
        this.mTransDate = mTransDate;
        return this;
    }

    public byte[] getmTransTime() {
        return mTransTime;
    }

    public EmvStartProcessParam setmTransTime(byte[] mTransTime) {
        this.mTransTime = mTransTime;
        return this;
    }

    public byte getmTag9CValue() {
        return mTag9CValue;
    }

    public EmvStartProcessParam setmTag9CValue(byte mTag9CValue) {
        this.mTag9CValue = mTag9CValue;
        return this;
    }

    public boolean ismIsSupportEC() {
        return mIsSupportEC;
    }

    public EmvStartProcessParam setmIsSupportEC(boolean mIsSupportEC) {
        this.mIsSupportEC = mIsSupportEC;
        return this;
    }

    public int getmChannelType() {
        return mChannelType;
    }

    /**
     * Any int is accepted, although only 0 and 0x01 are named above.
     */
    public EmvStartProcessParam setmChannelType(int mChannelType) {
        this.mChannelType = mChannelType;
        return this;
    }

    public boolean ismIsQpbocForceOnline() {
        return mIsQpbocForceOnline;
    }

    public EmvStartProcessParam setmIsQpbocForceOnline(boolean mIsQpbocForceOnline) {
        this.mIsQpbocForceOnline = mIsQpbocForceOnline;
        return this;
    }

    public int getmQpbocExceptionT2() {
        return mQpbocExceptionT2;
    }

    public EmvStartProcessParam setmQpbocExceptionT2(int mQpbocExceptionT2) {
        this.mQpbocExceptionT2 = mQpbocExceptionT2;
        return this;
    }

    public boolean ismIsPbocForceOnline() {
        return mIsPbocForceOnline;
    }

    /**
     * Only this flag covers the contact path. Contactless uses mIsQpbocForceOnline.
     */
    public EmvStartProcessParam setmIsPbocForceOnline(boolean mIsPbocForceOnline) {
        this.mIsPbocForceOnline = mIsPbocForceOnline;
        return this;
    }

    public byte[] getmTransCurrCode() {
        return mTransCurrCode;
    }

    public EmvStartProcessParam setmTransCurrCode(byte[] mTransCurrCode) {
        this.mTransCurrCode = mTransCurrCode;
        return this;
    }

    public byte[] getmTermCountryCode() {
        return mTermCountryCode;
    }

    /**
     * Like the currency code, the country code keeps the caller's array by reference.
     */
    public EmvStartProcessParam setmTermCountryCode(byte[] mTermCountryCode) {
        this.mTermCountryCode = mTermCountryCode;
        return this;
    }

    public byte[] getmCap() {
        return mCap;
    }

    public EmvStartProcessParam setmCap(byte[] mCap) {
        this.mCap = mCap;
        return this;
    }

    public byte[] getmAddCap() {
        return mAddCap;
    }

    public EmvStartProcessParam setmAddCap(byte[] mAddCap) {
        this.mAddCap = mAddCap;
        return this;
    }

    public byte[] getmType() {
        return mType;
    }

    public EmvStartProcessParam setmType(byte[] mType) {
        this.mType = mType;
        return this;
    }

    public byte getmSupportSM() {
        return mSupportSM;
    }

    /**
     * No constants for mSupportSM are declared in this class, so the byte is stored as given.
     */
    public EmvStartProcessParam setmSupportSM(byte mSupportSM) {
        this.mSupportSM = mSupportSM;
        return this;
    }

    public byte[] getmIfdSerialNum() {
        return mIfdSerialNum;
    }

    /**
     * This last setter follows the same pattern: it stores the reference and returns this.
     */
    public EmvStartProcessParam setmIfdSerialNum(byte[] mIfdSerialNum) {
        this.mIfdSerialNum = mIfdSerialNum;
        return this;
    }


}
