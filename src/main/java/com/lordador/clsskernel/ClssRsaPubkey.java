/*
 * Fixes the key kind to EMV_PK_RSA and keeps the caller's arrays by reference, without copying
 * them.
 */
package com.lordador.clsskernel;

/**
 * RSA public key: modulus and exponent.
 */
public class ClssRsaPubkey extends ClssPubkey {
    private byte[] mModulus;
    private byte[] mExp;

    public ClssRsaPubkey(byte[] modulus, byte[] exp) {
        super(ClssPubkeyType.EMV_PK_RSA);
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
