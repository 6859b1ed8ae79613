/*
 * Carries the middleware tag result under the lordador package, passing both values to the super
 * constructor.
 */
package com.lordador.tlv;

public class TlvGetTagResult extends com.welbera.middleware.tlv.TlvGetTagResult {

    public TlvGetTagResult(int tag, int nextOffset) {
        super(tag, nextOffset);
    }
}
