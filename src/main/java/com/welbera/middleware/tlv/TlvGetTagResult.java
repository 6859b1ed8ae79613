/*
 * Immutable result: a tag and the offset where reading continues.
 */
package com.welbera.middleware.tlv;

public class TlvGetTagResult {

    public final int tag;
    public final int nextOffset;

    public TlvGetTagResult(int tag, int nextOffset) {
        this.tag = tag;
        this.nextOffset = nextOffset;
    }
}
