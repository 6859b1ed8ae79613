/*
 * Holds the outcome of a certificate hash read: a status byte, compared against the class
 * constants, and the hash bytes. The status starts as GET_CERTIFICATE_FAIL, so an instance whose
 * setStatus is never called reports failure.
 */
package com.welbera.smartpos.terminal;

/**
 * @Description 证书哈希值返回结果
 */
public class CertificateHashResult {
    /**
     * 获取证书哈希值成功
     */
    public static final byte GET_CERTIFICATE_SUCCESS = 0;
    /**
     * 获取证书哈希值失败
     */
    public static final byte GET_CERTIFICATE_FAIL = -1;
    /**
     * 安全触发
     */
    public static final byte GET_CERTIFICATE_SAFE_TRIGGER = 0x01;
    /**
     * 指定证书不存在
     */
    public static final byte GET_CERTIFICATE_NOT_EXIST = 0x02;
    /**
     * 状态
     */
    private byte status = GET_CERTIFICATE_FAIL;
    /**
     * 哈希值
     */
    private byte[] hashValue;

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte[] getHashValue() {
        return hashValue;
    }

    /**
     * Keeps the given array reference as is, with no null or length check.
     */
    public void setHashValue(byte[] hashValue) {
        this.hashValue = hashValue;
    }

}
