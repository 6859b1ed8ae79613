/*
 * Immutable result: one parsed TlvUnit and the offset where reading continues after it.
 */
package com.welbera.middleware.tlv;

public class TlvParseOneTlvResult {

    public final TlvUnit tlvUnit;
    public final int nextOffset;

    public TlvParseOneTlvResult(TlvUnit tlvUnit, int nextOffset) {
        this.tlvUnit = tlvUnit;
        this.nextOffset = nextOffset;
    }
}
