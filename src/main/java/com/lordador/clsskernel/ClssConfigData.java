/*
 * Holds the contactless limits and the TTQ for one AID data block, plus an int bit mask of yes/no
 * options. Each boolean setter sets or clears only its own bit, with OR or with AND-NOT, so the
 * setters can be called in any order and repeated with no other effect. The whole mask is read
 * back at once through getConfigBits, and there are no getters for single flags. ClssConfig keeps
 * up to four of these blocks.
 */
package com.lordador.clsskernel;

/**
 * 非接内核所需配置信息
 */
public class ClssConfigData {
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_STATUS_CHECK_PRESENT_BIT = (1 << 0);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_STATUS_CHECK_SUPPORT_BIT = (1 << 1);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT = (1 << 2);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT = (1 << 3);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_READER_CLSS_TRANS_LIMIT_PRESENT_BIT = (1 << 4);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_READER_CLSS_FLOOR_LIMIT_PRESENT_BIT = (1 << 5);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_READER_CVM_REQUIRED_LIMIT_BIT = (1 << 7);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_TERMINAL_FLOOR_LIMIT_PRESENT_BIT = (1 << 6);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_TERMINAL_TRANS_QUALIFIERS_BIT = (1 << 8);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_EXTENDED_SELECTION_PRESENT_BIT = (1 << 9);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_EXTENDED_SELECTION_SUPPORT_BIT = (1 << 10);

    /**
     * 非接触参数配置
     */
    private int configBits;
    /**
     * 终端最低限额
     */
    private byte[] termFloorLimit;
    /**
     * 非接触交易限额
     */
    private byte[] clssTransLimit;
    /**
     * 非接触持卡人验证限额
     */
    private byte[] cvmRequiredLimit;
    /**
     * 非接触最低限额
     */
    private byte[] clssFloorLimit;
    /**
     * TTQ
     */
    private byte[] TTQ;

    /**
     * Starts with no option bits set, so every flag reads as off until its setter is called with
     * true.
     */
    public ClssConfigData() {
        this.configBits = 0;
    }

    /**
     * Only bits 0 to 3, 9 and 10 can be set through this class; bits 4 to 8 stay 0 here, because
     * the limit and TTQ setters store their arrays without marking the mask.
     */
    public int getConfigBits() {
        return this.configBits;
    }

    /**
     * 设置应用选择指示符
     */
    public void setExtendedSelectionPresent(boolean extendedSelectionPresent) {
        if (extendedSelectionPresent) {
            this.configBits |= CLSS_EP_EXTENDED_SELECTION_PRESENT_BIT;
        } else {
            // AND with the complement clears only this bit, so the other flags keep their values.
            this.configBits &= ~CLSS_EP_EXTENDED_SELECTION_PRESENT_BIT;
        }
    }

    /**
     * 设置终端和AID是否支持应用选择指示符
     */
    public void setExtendedSelectionSupport(boolean extendedSelectionSupport) {
        if (extendedSelectionSupport) {
            this.configBits |= CLSS_EP_EXTENDED_SELECTION_SUPPORT_BIT;
        } else {
            this.configBits &= ~CLSS_EP_EXTENDED_SELECTION_SUPPORT_BIT;
        }
    }

    /**
     * 设置应用是否支持状态检查
     */
    public void setStatusCheckPresent(boolean statusCheckPresent) {
        if (statusCheckPresent) {
            // Example: starting from 0, this call with true gives 1,
            // setZeroAmountAllowedSupport(true) then ORs in 8 to make 9, and
            // setStatusCheckPresent(false) clears bit 0, leaving 8.
            this.configBits |= CLSS_EP_STATUS_CHECK_PRESENT_BIT;
        } else {
            this.configBits &= ~CLSS_EP_STATUS_CHECK_PRESENT_BIT;
        }
    }

    /**
     * 设置终端和AID是否支持应用状态检查
     */
    public void setStatusCheckSupport(boolean statusCheckSupport) {
        if (statusCheckSupport) {
            this.configBits |= CLSS_EP_STATUS_CHECK_SUPPORT_BIT;
        } else {
            this.configBits &= ~CLSS_EP_STATUS_CHECK_SUPPORT_BIT;
        }
    }

    /**
     * 设置应用是否允许零金额
     */
    public void setZeroAmountAllowedPresent(boolean zeroAmountAllowedPresent) {
        if (zeroAmountAllowedPresent) {
            this.configBits |= CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT;
        } else {
            this.configBits &= ~CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT;
        }
    }

    /**
     * 设置终端和AID是否支持零金额
     */
    public void setZeroAmountAllowedSupport(boolean zeroAmountAllowedSupport) {
        if (zeroAmountAllowedSupport) {
            this.configBits |= CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT;
        } else {
            this.configBits &= ~CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT;
        }
    }

    /**
     * 获取终端最低限额
     */
    public byte[] getTermFloorLimit() {
        return this.termFloorLimit;
    }

    /**
     * 获取非接触交易限额
     */
    public byte[] getClssTransLimit() {
        return this.clssTransLimit;
    }

    /**
     * 获取非接触持卡人验证限额
     */
    public byte[] getCvmRequiredLimit() {
        return this.cvmRequiredLimit;
    }

    /**
     * 获取非接触最低限额
     */
    public byte[] getClssFloorLimit() {
        return this.clssFloorLimit;
    }

    /**
     * 获取TTQ
     */
    public byte[] getTTQ() {
        return this.TTQ;
    }

    /**
     * The array is stored by reference; passing null sets the value back to null, and configBits
     * does not change.
     */
    public void setClssFloorLimit(byte[] clssFloorLimit) {
        this.clssFloorLimit = clssFloorLimit;
    }

    public void setClssTransLimit(byte[] clssTransLimit) {
        this.clssTransLimit = clssTransLimit;
    }

    public void setCvmRequiredLimit(byte[] cvmRequiredLimit) {
        this.cvmRequiredLimit = cvmRequiredLimit;
    }

    public void setTermFloorLimit(byte[] termFloorLimit) {
        this.termFloorLimit = termFloorLimit;
    }

    public void setTTQ(byte[] TTQ) {
        this.TTQ = TTQ;
    }
}
