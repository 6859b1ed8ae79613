/*
 * Carries the settings for loading one key: its index, type and data, the index and type of the
 * key used to decrypt it, a KEK type, a KCV and a CBC initial value. A new instance has every byte
 * field at 1 (three set in the constructor, keyType and kekType at their declarations) and every
 * String null, so callers set only what differs from those defaults.
 */
package com.welbera.data.bean;

public class KeyParams {
    private String cbcInitialValue;

    private String kcv;

    /**
     * byte is signed in Java, so an index above 0x7F must be cast and is stored negative; for
     * example (byte) 0x80 reads back as -128.
     */
    private byte decryptionKeyIndex;

    private byte keyIndex;

    private String keyData;

    private byte decryptionKeyType;

    private byte keyType = 1;

    private byte kekType = 1;

    public byte getKekType() {
        return kekType;
    }

    public void setKekType(byte kekType) {
        this.kekType = kekType;
    }

    public void setKeyType(byte keyType) {
        this.keyType = keyType;
    }

    public KeyParams() {
        decryptionKeyIndex = 0x01;
        keyIndex = 0x01;
        decryptionKeyType = 0x01;
    }

    public void setDecryptionKeyIndex(byte decryptionKeyIndex) {
        this.decryptionKeyIndex = decryptionKeyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setKeyData(String keyData) {
        this.keyData = keyData;
    }

    public void setDecryptionKeyType(byte decryptionKeyType) {
        this.decryptionKeyType = decryptionKeyType;
    }

    public void setKcv(String kcv) {
        this.kcv = kcv;
    }

    public void setCbcInitialValue(String cbcInitialValue) {
        this.cbcInitialValue = cbcInitialValue;
    }

    public String getCbcInitialValue() {
        return cbcInitialValue;
    }

    public String getKcv() {
        return kcv;
    }

    public byte getDecryptionKeyIndex() {
        return decryptionKeyIndex;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public String getKeyData() {
        return keyData;
    }

    public byte getDecryptionKeyType() {
        return decryptionKeyType;
    }

    public byte getKeyType() {
        return keyType;
    }
}
