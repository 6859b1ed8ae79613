/*
 * Holds one certification authority public key entry: its RID, one-byte index, expiry date, hash
 * value and a ClssPubkey that is either RSA or SM2. The two constructors that take a key read its
 * EMV type once and fix the algorithm pair from it: an RSA key gives key algorithm 1 with hash 1,
 * and any other type gives 4 with 7. The RSA and SM2 getters each check that type again before
 * casting mPubkey to the concrete key class, so asking for the wrong family returns null instead
 * of failing on the cast. ClssKernelApi writes these objects with CapkWrite and reads them back
 * with CapkRead.
 */
package com.lordador.clsskernel;

/**
 * 认证中心公钥
 */
public class ClssCapk {

    /**
     * 认证中心公钥算法 RSA
     */
    public static final int CAPK_PK_ALGORITHM_RSA = 1;

    /**
     * 认证中心公钥算法 SM2
     */
    public static final int CAPK_PK_ALGORITHM_SM2 = 4;

    /**
     * 哈希算法 SHA1
     */
    public static final int CAPK_HASH_ALGORITHM_SHA1 = 1;

    /**
     * 哈希算法 SM3
     */
    public static final int CAPK_HASH_ALGORITHM_SM3 = 7;

    /**
     * 公钥证书过期日期
     */
    private byte[] mExpiredDate = null;
    /**
     * 注册应用提供商标识 5 bytes
     */
    private byte[] mRid = null;
    /**
     * 认证中心公钥索引 1 byte
     */
    private byte mIndex;
    /**
     * 认证中心公钥信息
     */
    private ClssPubkey mPubkey;
    /**
     * 禁用标志
     */
    private byte mDisable;
    /**
     * 认证中心公钥算法
     */
    private byte mPkAlgorithm;
    /**
     * 公钥模数及相关信息哈希值
     */
    private byte[] mHashValue;
    /**
     * 哈希算法
     */
    private byte mHashAlgorithm;

    /**
     * 构造函数
     */
    public ClssCapk(ClssPubkey pk) {
        // pk must not be null, because its type is read on the next line; this constructor stores
        // only the key, so RID, expiry date and hash value stay null and the index stays 0.
        this.mPubkey = pk;
        if (this.mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_RSA)) {
            // The int constants fit in a byte, so they assign to the byte fields without a cast.
            this.mPkAlgorithm = CAPK_PK_ALGORITHM_RSA;
            this.mHashAlgorithm = CAPK_HASH_ALGORITHM_SHA1;
        } else {
            this.mPkAlgorithm = CAPK_PK_ALGORITHM_SM2;
            this.mHashAlgorithm = CAPK_HASH_ALGORITHM_SM3;
        }
    }

    /**
     * 构造函数
     *
     * @param expiredDate 公钥证书过期日期
     * @param rid         注册应用提供商标识 5 bytes
     * @param index       认证中心公钥索引 1 byte
     * @param pk          认证中心公钥信息
     * @param hashValue   哈希值
     */
    public ClssCapk(byte[] expiredDate, byte[] rid, byte index, ClssPubkey pk, byte[] hashValue) {
        // The arrays are kept by reference and not copied, so later changes the caller makes to
        // rid, expiredDate or hashValue show through the getters.
        this.mExpiredDate = expiredDate;
        this.mRid = rid;
        this.mIndex = index;
        this.mPubkey = pk;
        this.mHashValue = hashValue;
        if (this.mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_RSA)) {
            this.mPkAlgorithm = CAPK_PK_ALGORITHM_RSA;
            this.mHashAlgorithm = CAPK_HASH_ALGORITHM_SHA1;
        } else {
            this.mPkAlgorithm = CAPK_PK_ALGORITHM_SM2;
            this.mHashAlgorithm = CAPK_HASH_ALGORITHM_SM3;
        }
    }

    /**
     * 构造函数
     *
     * @param expiredDate 公钥证书过期日期
     * @param rid         注册应用提供商标识 5 bytes
     * @param index       认证中心公钥索引 1 byte
     * @param hashValue   哈希值
     */
    public ClssCapk(byte[] expiredDate, byte[] rid, byte index, byte[] hashValue) {
        // No key is given here, so mPubkey stays null and both algorithm bytes stay 0; every RSA
        // and SM2 getter reads mPubkey's type and so needs an object built by one of the other two
        // constructors.
        this.mExpiredDate = expiredDate;
        this.mRid = rid;
        this.mIndex = index;
        this.mHashValue = hashValue;
    }

    /**
     * 获取RSA公钥信息
     */
    public ClssRsaPubkey getRsaKey() {
        // Returns the same object as getPubkey, narrowed to the RSA class, or null for a key of
        // another type.
        return (this.mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_RSA) ? ((ClssRsaPubkey) this.mPubkey) : null);
    }

    /**
     * 获取模
     */
    public byte[] getRsaModulus() {
        // Uses the same type test as getRsaKey and then returns the modulus taken straight from
        // the key; the exponent getter below follows the same pattern.
        return (this.mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_RSA) ? ((ClssRsaPubkey) this.mPubkey).getPubkeyModulus() : null);
    }

    /**
     * 获取指数
     */
    public byte[] getRsaExp() {
        return (this.mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_RSA) ? ((ClssRsaPubkey) this.mPubkey).getPubkeyExp() : null);
    }

    /**
     * 获取SM2公钥信息
     */
    public ClssSm2Pubkey getSm2Key() {
        // Tests for EMV_PK_SM2 by name, while the constructors choose the SM2 algorithm pair for
        // any type other than EMV_PK_RSA.
        return (this.mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_SM2) ? ((ClssSm2Pubkey) this.mPubkey) : null);
    }

    /**
     * 获取SM2公钥X信息
     */
    public byte[] getSm2KeyX() {
        return (this.mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_SM2) ? ((ClssSm2Pubkey) this.mPubkey).getX() : null);
    }

    /**
     * 获取SM2公钥Y信息
     */
    public byte[] getSm2KeyY() {
        return (this.mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_SM2) ? ((ClssSm2Pubkey) this.mPubkey).getY() : null);
    }

    /**
     * 获取SM2公钥XY信息
     */
    public byte[] getSm2KeyXY() {
        // XY, X, Y and the ECC parameter flag all come straight from the SM2 key object; this
        // class does not join or split the coordinates.
        return (this.mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_SM2) ? ((ClssSm2Pubkey) this.mPubkey).getXY() : null);
    }

    /**
     * 获取椭圆曲线加密相关信息
     */
    public byte[] getSm2EccParamFlag() {
        return (this.mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_SM2) ? ((ClssSm2Pubkey) this.mPubkey).getEccParamFlag() : null);
    }

    /**
     * 获取注册应用提供商标识
     */
    public byte[] getRid() {
        return this.mRid;
    }

    public byte getIndex() {
        return this.mIndex;
    }

    public byte getDisable() {
        return this.mDisable;
    }

    /**
     * Returns 1 or 4 when a key was passed to the constructor, and 0 when the key-less constructor
     * was used.
     */
    public byte getPkAlgorithm() {
        return this.mPkAlgorithm;
    }

    /**
     * Returns 1 or 7 when a key was passed to the constructor, and 0 when the key-less constructor
     * was used.
     */
    public byte getHashAlgorithm() {
        return this.mHashAlgorithm;
    }

    public byte[] getExpiredDate() {
        return this.mExpiredDate;
    }

    public byte[] getHashValue() {
        return this.mHashValue;
    }

    public ClssPubkey getPubkey() {
        return this.mPubkey;
    }

}
