package com.welbera.middleware.emvl2lib;

/**
 * One application that the card and the terminal both support, built by the kernel and offered
 * to EmvCallback.aidSelect.
 */
public class EmvAidCandidate {
    private byte[] aid;
    private byte[] appLabel;

    public EmvAidCandidate(byte[] aid, byte[] appLabel) {
        this.aid = aid;
        this.appLabel = appLabel;
    }
}
