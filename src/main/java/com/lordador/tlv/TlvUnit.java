/*
 * Both constructors end in the middleware one. The two-argument form takes the length from the
 * value: 5 for a 5-byte array, 0 when it is null.
 */
package com.lordador.tlv;

/**
 * The lordador name of com.welbera.middleware.tlv.TlvUnit.
 */
public class TlvUnit extends com.welbera.middleware.tlv.TlvUnit {

    public TlvUnit(int tag, int len, byte[] value) {
        super(tag, len, value);
    }

    public TlvUnit(int tag, byte[] value) {
        super(tag, value == null ? 0 : value.length, value);
    }
}
