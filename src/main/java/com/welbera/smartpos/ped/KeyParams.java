package com.welbera.smartpos.ped;

/**
 * 密钥加载参数类
 */
public class KeyParams {

    /**
     * Byte fields default to 1 and String fields to null, so a load built without setters still
     * carries these values.
     */
    private byte keyType = 1;
    private byte decryptionKeyIndex = (byte) 0x01;
    private byte keyIndex = (byte) 0x01;
    private String keyData;
    private byte decryptionKeyType = 1;
    private String kcv;
    private String cbcInitialValue;
    private byte kekType =1;
    /**
     * Defaults to false; only setTmsKey changes it.
     */
    private boolean isTmsKey = false;
    
    /**
     * 转换为二代密钥加载参数对象
     * @return 二代密钥加载参数对象
     */
    com.evretec.smartposapi.ped.KeyParams convert2Evretec(){
    	// Builds a new second-generation object on each call. String fields are passed by
    	// reference, and unset ones go across as null. This is package-private, so only this
    	// package can do the conversion.
    	com.evretec.smartposapi.ped.KeyParams mEvretecKeyParams = new com.evretec.smartposapi.ped.KeyParams();
    	mEvretecKeyParams.setKeyType(keyType);
    	mEvretecKeyParams.setDecryptionKeyIndex(decryptionKeyIndex);
    	mEvretecKeyParams.setKeyIndex(keyIndex);
    	mEvretecKeyParams.setKeyData(keyData);
    	mEvretecKeyParams.setDecryptionKeyType(decryptionKeyType);
    	mEvretecKeyParams.setKcv(kcv);
    	mEvretecKeyParams.setCbcInitialValue(cbcInitialValue);
    	mEvretecKeyParams.setKekType(kekType);
    	// This goes through the getter, not the field, so a subclass that overrides isTmsKey()
    	// changes what is sent.
    	mEvretecKeyParams.setTmsKey(isTmsKey());
    	return mEvretecKeyParams;
    }
    
    /**
     * 获取密钥类型
     * @return 密钥类型
     */
    public byte getKeyType() {
		return keyType;
	}

    /**
     * 设置密钥种类
     * @param keyType 密钥种类
     */
	public void setKeyType(byte keyType) {
		this.keyType = keyType;
	}

	/**
	 * 获取加载密钥时是否进行解密密钥索引
	 * @return 加载密钥时是否进行解密密钥索引
	 */
	public byte getDecryptionKeyIndex() {
		return decryptionKeyIndex;
	}

	/**
	 * 设置加载密钥时是否进行解密密钥索引
	 * @param decryptionKeyIndex 加载密钥时是否进行解密密钥索引
	 */
	public void setDecryptionKeyIndex(byte decryptionKeyIndex) {
		this.decryptionKeyIndex = decryptionKeyIndex;
	}

	/**
	 * 获取密钥索引
	 * @return 密钥索引
	 */
	public byte getKeyIndex() {
		return keyIndex;
	}

	/**
	 * 设置密钥索引
	 * @param keyIndex 密钥索引
	 */
	public void setKeyIndex(byte keyIndex) {
		this.keyIndex = keyIndex;
	}

	/**
	 * 获取加密后的密钥
	 * @return 加密后的密钥
	 */
	public String getKeyData() {
		return keyData;
	}

	/**
	 * 设置加密后的密钥
	 * @param keyData 加密后的密钥
	 */
	public void setKeyData(String keyData) {
		this.keyData = keyData;
	}

	/**
	 * 获取解密密钥的密钥
	 * @return 解密密钥的密钥
	 */
	public byte getDecryptionKeyType() {
		return decryptionKeyType;
	}

	/**
	 * 设置解密密钥的密钥
	 * @param decryptionKeyType 解密密钥的密钥
	 */
	public void setDecryptionKeyType(byte decryptionKeyType) {
		this.decryptionKeyType = decryptionKeyType;
	}

	/**
	 * 获取KCV校验值
	 * @return KCV校验值
	 */
	public String getKcv() {
		return kcv;
	}

	/**
	 * 设置KCV校验值
	 * @param kcv KCV校验值
	 */
	public void setKcv(String kcv) {
		this.kcv = kcv;
	}

	/**
	 * 获取CBC初始向量
	 * @return CBC初始向量
	 */
	public String getCbcInitialValue() {
		return cbcInitialValue;
	}

	/**
	 * 设置CBC初始向量
	 * @param cbcInitialValue CBC初始向量
	 */
	public void setCbcInitialValue(String cbcInitialValue) {
		this.cbcInitialValue = cbcInitialValue;
	}

	/**
	 * 获取计算kcv的Key的种类
	 * @return 计算kcv的Key的种类
	 */
	public byte getKekType() {
		return kekType;
	}

	/**
	 * 设置计算kcv的Key的种类
	 * @param kekType 计算kcv的Key的种类
	 */
	public void setKekType(byte kekType) {
		this.kekType = kekType;
	}
	
	/**
	 * 获取是否为TMS密钥
	 * @return 是否为TMS密钥
	 */
	public boolean isTmsKey() {
		return isTmsKey;
	}

	/**
     * 设置是否为Tms密钥
     */
	public void setTmsKey(boolean tmsKey) {
		isTmsKey = tmsKey;
	}
}
