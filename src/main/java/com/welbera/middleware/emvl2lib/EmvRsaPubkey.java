/*
 * Sets its kind to EMV_PK_RSA through the EmvPubkey constructor, and keeps the caller's modulus
 * and exponent arrays without copying them.
 */
package com.welbera.middleware.emvl2lib;

/**
 * RSA public key: modulus and exponent.
 */
public class EmvRsaPubkey extends EmvPubkey {
    private byte[] mModulus;
    private byte[] mExp;

    public EmvRsaPubkey(byte[] modulus, byte[] exp) {
        super(EmvPubkeyType.EMV_PK_RSA);
        this.mModulus = modulus;
        this.mExp = exp;
    }

    public byte[] getPubkeyModulus() {
        return mModulus;
    }

    public byte[] getPubkeyExp() {
        return mExp;
    }
}
