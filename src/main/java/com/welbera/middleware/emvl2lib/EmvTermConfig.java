package com.welbera.middleware.emvl2lib;

/**
 * The kernel's terminal configuration, filled by the kernel (getTermConfig) and handed back to it
 * (setTermConfig). The country code is held as ASCII digits, e.g. "0156".
 */
public class EmvTermConfig {
    private byte[] merchantCategoryCode;
    private byte[] merchantID;
    private byte[] merchantName;
    private byte[] additionalTermCap;
    private byte[] termCap;
    private byte[] termCountryCode;
    private byte[] termID;
    private byte termType;
    private byte rupayIsServiceBased;

    public void setRupayIsServiceBased(byte rupayIsServiceBased) {
        this.rupayIsServiceBased = rupayIsServiceBased;
    }

    public byte[] getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public byte[] getMerchantID() {
        return merchantID;
    }

    public byte[] getMerchantName() {
        return merchantName;
    }

    public byte[] getAdditionalTermCap() {
        return additionalTermCap;
    }

    public byte[] getTermCap() {
        return termCap;
    }

    public byte[] getTermCountryCode() {
        return termCountryCode;
    }

    public byte[] getTermID() {
        return termID;
    }

    public byte getTermType() {
        return termType;
    }
}
