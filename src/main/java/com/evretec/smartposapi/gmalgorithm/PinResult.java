package com.evretec.smartposapi.gmalgorithm;

import com.welbera.data.bean.EncryptDataResult;

/**
 * An encrypted PIN block and the KSN it was encrypted under.
 */
public class PinResult extends EncryptDataResult {
    public PinResult(String pin, String ksn) {
        super(pin, ksn);
    }

    public String getPIN() {
        return getCiphertext();
    }
}
