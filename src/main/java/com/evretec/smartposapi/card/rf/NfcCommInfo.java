package com.evretec.smartposapi.card.rf;

/**
 * Result of one NFC exchange: code 0 with the card's response APDU.
 */
public class NfcCommInfo {
    private final byte code;
    private final byte[] data;

    public NfcCommInfo(byte code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public byte getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }
}
