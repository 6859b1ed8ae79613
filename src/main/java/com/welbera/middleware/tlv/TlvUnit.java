/*
 * Immutable once built: tag, len and value are final. len is stored as given rather than derived
 * from value.length, and the array is kept without being copied.
 */
package com.welbera.middleware.tlv;

/**
 * One tag-length-value unit; com.lordador.tlv.TlvUnit extends it.
 */
public class TlvUnit {

    private final int tag;
    private final int len;
    private final byte[] value;

    public TlvUnit(int tag, int len, byte[] value) {
        this.tag = tag;
        this.len = len;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public int getLen() {
        return len;
    }

    public byte[] getValue() {
        return value;
    }
}
