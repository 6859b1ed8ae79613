/*
 * Plain holder for an online EMV result: an int result code and two byte arrays for fields 55 and
 * 39, stored and returned by reference without checks.
 */
package com.welbera.smartposapi.bean;

public class EmvOnlineResult {
    private int resultCode;
    private byte[] field55;
    private byte[] Field39;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public byte[] getField55() {
        return field55;
    }

    public void setField55(byte[] field55) {
        this.field55 = field55;
    }

    public byte[] getField39() {
        return Field39;
    }

    public void setField39(byte[] field39) {
        Field39 = field39;
    }
}
