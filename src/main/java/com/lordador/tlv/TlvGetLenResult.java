/*
 * Carries the middleware length result under the lordador package, passing both values to the
 * super constructor.
 */
package com.lordador.tlv;

public class TlvGetLenResult extends com.welbera.middleware.tlv.TlvGetLenResult {

    public TlvGetLenResult(int len, int nextOffset) {
        super(len, nextOffset);
    }
}
