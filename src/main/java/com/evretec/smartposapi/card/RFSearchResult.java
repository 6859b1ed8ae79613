package com.evretec.smartposapi.card;

/**
 * An RF search result (D1 0A) under the evretec names. The reply carries no code or info, so they
 * stay 0 and null.
 */
public class RFSearchResult extends com.welbera.data.bean.RFSearchResult {
    private byte code;
    private byte[] info;

    public RFSearchResult(com.welbera.data.bean.RFSearchResult result) {
        setCardType(result.getCardType());
        setSNR(result.getSNR());
        setATQA(result.getATQA());
    }

    public byte getCaryType() {
        return getCardType();
    }

    public byte getCode() {
        return code;
    }

    public byte[] getInfo() {
        return info;
    }
}
