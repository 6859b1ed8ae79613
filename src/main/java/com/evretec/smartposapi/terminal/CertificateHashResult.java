package com.evretec.smartposapi.terminal;

/**
 * The agency certificate's hash and the status of its reading; the status stays -1 (failure) until set.
 */
public class CertificateHashResult {
    private byte status = -1;
    private byte[] hashValue;

    public byte getStatus() {
        return status;
    }

    public byte[] getHashValue() {
        return hashValue;
    }
}
