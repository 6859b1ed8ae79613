package com.lordador.tlv;

/**
 * Not a subclass of the middleware twin: tlvUnit must be a lordador TlvUnit.
 */
public class TlvParseOneTlvResult {

    public final TlvUnit tlvUnit;
    public final int nextOffset;

    public TlvParseOneTlvResult(TlvUnit tlvUnit, int nextOffset) {
        this.tlvUnit = tlvUnit;
        this.nextOffset = nextOffset;
    }
}
