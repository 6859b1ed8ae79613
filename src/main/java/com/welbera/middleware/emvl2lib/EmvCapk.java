package com.welbera.middleware.emvl2lib;

import java.util.Arrays;

/**
 * One certification-authority public key entry. The algorithm and hash flags are derived from the
 * key type, not passed in.
 */
public class EmvCapk {
    public static final int CAPK_PK_ALGORITHM_RSA = 0x01;
    public static final int CAPK_PK_ALGORITHM_SM2 = 0x04;
    public static final int CAPK_HASH_ALGORITHM_SHA1 = 0x01;
    public static final int CAPK_HASH_ALGORITHM_SM3 = 0x07;
    private byte[] mExpiredDate = null;
    private byte[] mRid = null;
    private byte mIndex;
    // 公钥算法标注，用于 emv 底层://0x01 RSA算法公钥 //0x04 SM2算法公钥
    private byte mPkAlgorithm;
    private EmvPubkey mPubkey;
    // hash算法标志//0x01 SHA-1算法//0x07 SM3算法
    private byte mHashAlgorithm;
    // 禁用标志
    private byte mDisable;
    // hash值
    private byte[] mHashValue;

    /**
     * set public key
     *
     * @param pubkey
     */
    public EmvCapk(EmvPubkey pubkey) {
        this.mPubkey = pubkey;
        // Any key type other than EMV_PK_RSA is treated as SM2/SM3. A null pubkey throws
        // NullPointerException here.
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            mPkAlgorithm = CAPK_PK_ALGORITHM_RSA;
            mHashAlgorithm = CAPK_HASH_ALGORITHM_SHA1;
        } else {
            mPkAlgorithm = CAPK_PK_ALGORITHM_SM2;
            mHashAlgorithm = CAPK_HASH_ALGORITHM_SM3;
        }
    }

    /**
     * set public key
     *
     * @param ExpiredDate
     * @param Rid
     * @param index
     * @param pubkey
     * @param hashValue
     */
    public EmvCapk(byte[] ExpiredDate, byte[] Rid, byte index, EmvPubkey pubkey, byte[] hashValue) {
        this.mExpiredDate = ExpiredDate;
        this.mRid = Rid;
        this.mIndex = index;
        this.mPubkey = pubkey;
        this.mHashValue = hashValue;
        // Same derivation as the single-argument constructor: RSA gives 0x01/0x01, and anything
        // else gives 0x04/0x07.
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            mPkAlgorithm = CAPK_PK_ALGORITHM_RSA;
            mHashAlgorithm = CAPK_HASH_ALGORITHM_SHA1;
        } else {
            mPkAlgorithm = CAPK_PK_ALGORITHM_SM2;
            mHashAlgorithm = CAPK_HASH_ALGORITHM_SM3;
        }
    }

    /**
     * set public key
     *
     * @param ExpiredDate
     * @param Rid
     * @param index
     * @param hashValue
     */
    public EmvCapk(byte[] ExpiredDate, byte[] Rid, byte index, byte[] hashValue) {
        // This constructor leaves mPubkey null and both algorithm flags at 0. Every key getter
        // dereferences mPubkey, so none may be called on such an object.
        this.mExpiredDate = ExpiredDate;
        this.mRid = Rid;
        this.mIndex = index;
        this.mHashValue = hashValue;
    }

    /**
     * get RSA key
     *
     * @return null means not
     */
    public EmvRsaPubkey getRsaKey() {
        // Returns null for an SM2 key; the SM2 getters likewise return null for an RSA key.
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            return (EmvRsaPubkey) mPubkey;
        }
        return null;
    }

    /**
     * get RSA modulus
     *
     * @return null means not
     */
    public byte[] getRsaModulus() {
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            return ((EmvRsaPubkey) mPubkey).getPubkeyModulus();
        }
        return null;
    }

    /**
     * get RSA exponent
     *
     * @return null means not
     */
    public byte[] getRsaExp() {
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            return ((EmvRsaPubkey) mPubkey).getPubkeyExp();
        }
        return null;
    }

    /**
     * get SM2 key
     *
     * @return null means not
     */
    public EmvSm2Pubkey getSm2Key() {
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)) {
            return (EmvSm2Pubkey) mPubkey;
        }
        return null;
    }

    /**
     * get SM2 key X
     *
     * @return null means not
     */
    public byte[] getSm2KeyX() {
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)) {
            return ((EmvSm2Pubkey) mPubkey).getX();
        }
        return null;
    }

    /**
     * get SM2 key Y
     *
     * @return null means not
     */
    public byte[] getSm2KeyY() {
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)) {
            return ((EmvSm2Pubkey) mPubkey).getY();
        }
        return null;
    }

    /**
     * get SM2 key XY
     *
     * @return null means not
     */
    public byte[] getSm2KeyXY() {
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)) {
            return ((EmvSm2Pubkey) mPubkey).getXY();
        }
        return null;
    }

    /**
     * get SM2 ECC param flag
     *
     * @return null means not
     */
    public byte[] getSm2EccParamFlag() {
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)) {
            return ((EmvSm2Pubkey) mPubkey).getEccParamFlag();
        }
        return null;
    }

    public byte[] getRid() {
        return mRid;
    }

    public byte getIndex() {
        return mIndex;
    }

    /**
     * No constructor or setter in this class sets mDisable, so objects built here always report 0.
     */
    public byte getDisable() {
        return mDisable;
    }

    public byte getPkAlgorithm() {
        return mPkAlgorithm;
    }

    public byte getHashAlgorithm() {
        return mHashAlgorithm;
    }

    public byte[] getExpiredDate() {
        return mExpiredDate;
    }

    public byte[] getHashValue() {
        return mHashValue;
    }

    public EmvPubkey getPubkey() {
        return mPubkey;
    }

    @Override
    public String toString() {
        // Arrays are printed element by element, and the key is printed through its own
        // toString().
        return "EmvCapk{" +
                "mExpiredDate=" + Arrays.toString(mExpiredDate) +
                ", mRid=" + Arrays.toString(mRid) +
                ", mIndex=" + mIndex +
                ", mPkAlgorithm=" + mPkAlgorithm +
                ", mHashAlgorithm=" + mHashAlgorithm +
                ", mDisable=" + mDisable +
                ", mHashValue=" + Arrays.toString(mHashValue) +
                ", mPubkey=" + mPubkey +
                '}';
    }
}
