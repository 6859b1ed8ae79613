/*
 * Immutable result: a length and the offset where reading continues.
 */
package com.welbera.middleware.tlv;

public class TlvGetLenResult {

    public final int len;
    public final int nextOffset;

    public TlvGetLenResult(int len, int nextOffset) {
        this.len = len;
        this.nextOffset = nextOffset;
    }
}
