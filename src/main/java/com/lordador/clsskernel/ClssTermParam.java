/*
 * Holder with setters only. Each setter stores its argument as given, keeping array references
 * without copying them or checking their length.
 */
package com.lordador.clsskernel;

/**
 * Terminal parameters read by the kernel during a transaction. The country code is BCD, e.g.
 * {0x01, 0x56}.
 */
public class ClssTermParam {
    /**
     * Array fields stay null and byte fields stay 0 until their setter runs.
     */
    private byte[] ifdSerialNum;
    private byte posEntry;
    private byte[] merCategoryCode;
    private byte[] merchantId;
    private byte[] merchantName;
    private byte[] termAddCap;
    private byte[] termCap;
    private byte[] termCountryCode;
    private byte[] terminalId;
    private byte type;

    public void setIfdSerialNum(byte[] ifdSerialNum) {
        this.ifdSerialNum = ifdSerialNum;
    }

    public void setPosEntry(byte posEntry) {
        this.posEntry = posEntry;
    }

    public void setMerCategoryCode(byte[] merCategoryCode) {
        this.merCategoryCode = merCategoryCode;
    }

    public void setMerchantId(byte[] merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(byte[] merchantName) {
        this.merchantName = merchantName;
    }

    public void setTermAddCap(byte[] termAddCap) {
        this.termAddCap = termAddCap;
    }

    public void setTermCap(byte[] termCap) {
        this.termCap = termCap;
    }

    /**
     * Stored as passed, so a two-byte BCD code like the class's example is kept without any
     * conversion.
     */
    public void setTermCountryCode(byte[] termCountryCode) {
        this.termCountryCode = termCountryCode;
    }

    public void setTerminalId(byte[] terminalId) {
        this.terminalId = terminalId;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
