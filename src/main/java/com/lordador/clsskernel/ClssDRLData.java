/*
 * Describes one dynamic reader limit entry: an ID, up to three contactless limits and an int bit
 * mask. Limits can be given only through the constructor, and for each limit that is not null it
 * sets two bits, a present bit and a check bit; the three check getters read those check bits
 * back. The status-check and zero-amount flags are changed afterwards through setters that each
 * change a single bit, and each has a matching getter. ClssKernelApi stores these entries with
 * DRLWrite and returns them from DRLRead.
 */
package com.lordador.clsskernel;

public class ClssDRLData {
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
    private static final int CLSS_EP_CLSS_FLOOR_LIMIT_CHECK_BIT = (1 << 14);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_CLSS_TRANS_LIMIT_CHECK_BIT = (1 << 13);
    /**
     * 应用配置参数bit
     */
    private static final int CLSS_EP_CLSS_CVM_REQUIRED_LIMIT_CHECK_BIT = (1 << 15);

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
     * drl配置
     */
    private int configBits;
    /**
     * drl编号
     */
    private byte[] drlID = null;
    /**
     * 非接触交易限额
     */
    private byte[] clssTransLimit = null;
    /**
     * 非接触持卡人验证限额
     */
    private byte[] cvmRequiredLimit = null;
    /**
     * 非接触最低限额
     */
    private byte[] clssFloorLimit = null;

    /**
     * The arrays are kept by reference; a limit counts as present whenever it is not null, so even
     * an empty array turns on both of its bits.
     */
    public ClssDRLData(byte[] drlID, byte[] clssFloorLimit, byte[] clssTransLimit, byte[] cvmRequiredLimit) {
        this.configBits = 0;
        this.drlID = drlID;
        this.clssFloorLimit = clssFloorLimit;
        this.clssTransLimit = clssTransLimit;
        this.cvmRequiredLimit = cvmRequiredLimit;
        // Example: a floor limit and a CVM limit with a null transaction limit set bits 5, 14, 7
        // and 15, giving 32 + 16384 + 128 + 32768 = 49312 (0xC0A0); getClssTransLimitCheck then
        // returns false.
        if (this.clssFloorLimit != null) {
            this.configBits |= ClssDRLData.CLSS_EP_READER_CLSS_FLOOR_LIMIT_PRESENT_BIT;
            this.configBits |= ClssDRLData.CLSS_EP_CLSS_FLOOR_LIMIT_CHECK_BIT;
        }
        if (this.clssTransLimit != null) {
            this.configBits |= ClssDRLData.CLSS_EP_READER_CLSS_TRANS_LIMIT_PRESENT_BIT;
            this.configBits |= ClssDRLData.CLSS_EP_CLSS_TRANS_LIMIT_CHECK_BIT;
        }
        if (this.cvmRequiredLimit != null) {
            this.configBits |= ClssDRLData.CLSS_EP_READER_CVM_REQUIRED_LIMIT_BIT;
            this.configBits |= ClssDRLData.CLSS_EP_CLSS_CVM_REQUIRED_LIMIT_CHECK_BIT;
        }
    }

    /**
     * 设置应用是否支持状态检查
     */
    public void setStatusCheckPresent(boolean statusCheckPresent) {
        if (statusCheckPresent) {
            this.configBits |= ClssDRLData.CLSS_EP_STATUS_CHECK_PRESENT_BIT;
        } else {
            this.configBits &= ~ClssDRLData.CLSS_EP_STATUS_CHECK_PRESENT_BIT;
        }
    }

    /**
     * 获取应用是否支持状态检查
     */
    public boolean getStatusCheckPresent() {
        // True exactly when bit 0 is set; the status and zero-amount getters all test their single
        // bit in the same way.
        return ((this.configBits & ClssDRLData.CLSS_EP_STATUS_CHECK_PRESENT_BIT) != 0x0);
    }

    /**
     * 设置终端和AID是否支持应用状态检查
     */
    public void setStatusCheckSupport(boolean statusCheckSupport) {
        if (statusCheckSupport) {
            this.configBits |= ClssDRLData.CLSS_EP_STATUS_CHECK_SUPPORT_BIT;
        } else {
            this.configBits &= ~ClssDRLData.CLSS_EP_STATUS_CHECK_SUPPORT_BIT;
        }
    }

    /**
     * 获取终端和AID是否支持应用状态检查
     */
    public boolean getStatusCheckSupport() {
        return ((this.configBits & ClssDRLData.CLSS_EP_STATUS_CHECK_SUPPORT_BIT) != 0x0);
    }

    /**
     * 设置应用是否允许零金额
     */
    public void setZeroAmountAllowedPresent(boolean zeroAmountAllowedPresent) {
        if (zeroAmountAllowedPresent) {
            this.configBits |= ClssDRLData.CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT;
        } else {
            // Clearing uses AND with the complement, so these setters never change the present and
            // check bits that the constructor set.
            this.configBits &= ~ClssDRLData.CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT;
        }
    }

    /**
     * 获取应用是否允许零金额
     */
    public boolean getZeroAmountAllowedPresent() {
        return ((this.configBits & ClssDRLData.CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT) != 0x0);
    }

    /**
     * 设置终端和AID是否支持零金额
     */
    public void setZeroAmountAllowedSupport(boolean zeroAmountAllowedSupport) {
        if (zeroAmountAllowedSupport) {
            this.configBits |= ClssDRLData.CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT;
        } else {
            this.configBits &= ~ClssDRLData.CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT;
        }
    }

    /**
     * 获取终端和AID是否支持零金额
     */
    public boolean getZeroAmountAllowedSupport() {
        return ((this.configBits & ClssDRLData.CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT) != 0x0);
    }

    /**
     * 获取是否检查读写器参数非接触最低限额
     */
    public boolean getClssFloorLimitCheck() {
        // No method in this class sets or clears the check bits after construction, so this
        // reports whether a non-null floor limit was passed to the constructor.
        return ((this.configBits & ClssDRLData.CLSS_EP_CLSS_FLOOR_LIMIT_CHECK_BIT) != 0x0);
    }

    /**
     * 获取是否检查读写器参数非接触交易限额
     */
    public boolean getClssTransLimitCheck() {
        return ((this.configBits & ClssDRLData.CLSS_EP_CLSS_TRANS_LIMIT_CHECK_BIT) != 0x0);
    }

    /**
     * 获取是否检查读写器参数非接触持卡人验证限额
     */
    public boolean getClssCvmLimitCheck() {
        return ((this.configBits & ClssDRLData.CLSS_EP_CLSS_CVM_REQUIRED_LIMIT_CHECK_BIT) != 0x0);
    }

    /**
     * 获取非接触最低限额
     */
    public byte[] getClssFloorLimit() {
        // This may be null when the constructor got no floor limit, so test it for null or call
        // getClssFloorLimitCheck before reading it.
        return this.clssFloorLimit;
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
     * 获取drl编号
     */
    public byte[] getDrlID() {
        // Returns the same array that was passed to the constructor, which may be null.
        return this.drlID;
    }
}
