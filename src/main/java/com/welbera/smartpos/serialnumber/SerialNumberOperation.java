package com.welbera.smartpos.serialnumber;

import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartposapi.tusn.TusnManager;

/**
 * 终端序列号操作类
 *  Terminal serial number operation class
 */
public class SerialNumberOperation {
    /**
     * 标识终端型号 IDENTIFIES_TERMINAL_MODEL_M60
     * Identifies terminal model IDENTIFIES_ TERMINAL_ MODEL_ M60
     */
    public final static byte TERMINAL_MODEL_M60 = 2;
    /**
     * 标识终端型号  IDENTIFIES_TERMINAL_MODEL_I80
     * Identifies terminal model IDENTIFIES_ TERMINAL_ MODEL_ I80
     */
    public final static byte TERMINAL_MODEL_I80 = 2;
    /**
     * 标识终端型号  IDENTIFIES_TERMINAL_MODEL_I50
     * Identifies terminal model IDENTIFIES_ TERMINAL_ MODEL_ I50
     */
    public final static byte TERMINAL_MODEL_I50 = 2;

    /**
     *  标识终端型号IDENTIFIES_TERMINAL_MODEL_X990
     * Identifies terminal model IDENTIFIES_ TERMINAL_ MODEL_ X990
     */
    public final static byte TERMINAL_MODEL_X990 = 1;
    /**
     *  标识终端型号IDENTIFIES_TERMINAL_MODEL_P990
     * Identifies terminal model IDENTIFIES_ TERMINAL_ MODEL_ P990
     */
    public final static byte TERMINAL_MODEL_P990 = 4;
    /**
     *   标识终端型号 IDENTIFIES_TERMINAL_MODEL_HI96
     * Identifies terminal model IDENTIFIES_ TERMINAL_ MODEL_ HI96
     */
    public final static byte TERMINAL_MODEL_HI96 = 3;

    /**
     *  加密算法标识 使用3DES算法
     * Encryption algorithm identification uses 3DES algorithm
     */
    public static final byte ALGORITHM_IDENTIFIES_DES = (byte) 0x00;

    /**
     *  加密算法标识 使用SM4算法
     * Encryption algorithm identification uses SM4 algorithm
     */
    public static final byte ALGORITHM_IDENTIFIES_SM4 = (byte) 0x01;

    /**
     * Lazily created single instance shared by all callers.
     */
    private static volatile SerialNumberOperation self = null;

    /**
     * Stays null when DeviceMaster.mSu806Device was true at construction. Every method tests the
     * same flag first, so it is only used on the other branch.
     */
    private com.evretec.smartposapi.serialnumber.SerialNumberOperation mEvretecSerialNumberOperation = null;

    private SerialNumberOperation() {
        if (!DeviceMaster.mSu806Device) {
            mEvretecSerialNumberOperation = com.evretec.smartposapi.serialnumber.SerialNumberOperation.getInstance();
        }
    }

    public static SerialNumberOperation getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer one from each constructing an instance.
        if (self == null) {
            synchronized (SerialNumberOperation.class) {
                if (self == null) {
                    self = new SerialNumberOperation();
                }
            }
        }
        return self;
    }

    /**
     * 查询终端序列号
     *  Query the terminal serial number
     *
     * @param terminalModel 终端型号  例 SerialNumberOperation.TERMINAL_MODEL_M60
     *  Terminal models
     * @param randomLength  标识终端序列号后的随机数长度为randomLength
     *  After the identification of the terminal serial number, the random number length is randomLength
     * @return 终端序列号信息
     * Terminal sequence number information
     * @throws SDKException
     */
    public TerminalSerialNumberInfo queryTerminalSn(byte terminalModel, byte randomLength) throws SDKException {
        // terminalModel is not sent here: the su806 sends its own manufacturer id.
        if (DeviceMaster.mSu806Device) {
            return new TerminalSerialNumberInfo(TusnManager.getInstance().getTusnInfo(randomLength));
        } else {
            try {
                com.evretec.smartposapi.serialnumber.TerminalSerialNumberInfo terminalSerialNumberInfo = mEvretecSerialNumberOperation.queryTerminalSn(terminalModel, randomLength);
                // A null result from the underlying call is returned as null, not as an empty info
                // object.
                return terminalSerialNumberInfo != null ? new TerminalSerialNumberInfo(terminalSerialNumberInfo) : null;
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                // Only the error code is carried into the new SDKException. The message and cause
                // are printed and then dropped.
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取经过加密算法处理后的密文
     * Get the cipher text after encryption algorithm processing
     *
     * @param terminalModel         终端型号
     *                              Terminal models
     * @param algorithmIdentifies   算法标识
     *                              Algorithm identification
     * @param random                随机数
     *                              Random data
     * @return  加密后的密文数据
     * The encrypted ciphertext data
     * @throws SDKException
     */
    public byte[] getEncryptedSn(byte terminalModel, byte algorithmIdentifies, byte[] random) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            // terminalModel is not sent: the su806 sends its own manufacturer id.
            return TusnManager.getInstance().getTusnEncryptedResult(algorithmIdentifies, random);
        } else {
            try {
                return mEvretecSerialNumberOperation.getEncryptedSn(terminalModel, algorithmIdentifies, random);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 查询终端是否存在终端序列号加密密钥
     * Query whether the terminal has terminal serial number encryption key
     *
     * @return  查询结果
     * Query result
     * @throws SDKException
     */
    public boolean isEncryptKeyExist() throws SDKException {
        if (DeviceMaster.mSu806Device) {
            return TusnManager.getInstance().isTusnKeyExist();
        } else {
            try {
                return mEvretecSerialNumberOperation.isEncryptKeyExist();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 加载序列号加密密钥
     * Load the serial number encryption key
     *
     * @param terminalModel         终端型号
     *                              Terminal models
     * @param algorithmIdentifies   算法标识
     *                              Algorithm identification
     * @param SN                    终端序列号
     *                              Terminal serial number
     * @param key                   序列号加密密钥
     *                              Serial number encryption key
     * @param kcv                   密钥校验值
     *                              Key check value
     * @return 是否加载成功
     * Load success or not
     * @throws SDKException
     */
    public boolean loadEnctyptSnKey(byte terminalModel, byte algorithmIdentifies,
                                    byte[] SN, byte[] key, byte[] kcv) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            // SN bytes become a String using the platform default charset; terminalModel is not
            // sent. A null SN throws NullPointerException.
            return TusnManager.getInstance().loadTusnKey(algorithmIdentifies, new String(SN), key, kcv);
        } else {
            try {
                return mEvretecSerialNumberOperation.loadEnctyptSnKey(terminalModel, algorithmIdentifies,
                        SN, key, kcv);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 加载生产商号和设备类型
     * Load manufacturer number and device type.
     *
     * @param terminalModel     终端型号   例 SerialNumberOperation.TERMINAL_MODEL_M60
     *                          Terminal models
     * @param vendorNumber      生产商号
     *                          Vendor number
     * @param terminalType      设备类型
     *                          Terminal type
     * @return 是否加载成功
     * Load success or not
     * @throws SDKException
     */
    public boolean loadVnAndTerminalType(byte terminalModel, byte[] vendorNumber, byte[] terminalType) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            // Both byte arrays are decoded with the platform default charset, and terminalModel is
            // ignored. Null arrays throw NullPointerException.
            return TusnManager.getInstance().setManufacturerAndTerminalType(new String(vendorNumber), new String(terminalType));
        } else {
            try {
                return mEvretecSerialNumberOperation.loadVnAndTerminalType(terminalModel, vendorNumber, terminalType);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 外部认证
     * External certification
     *
     * @param terminalModel       终端型号
     *                            Terminal models
     *                            例 SerialNumberOperation.TERMINAL_MODEL_M60
     * @param algorithmIdentifies 加密算法标识
     *                            Encryption algorithm identification
     *                            例 SerialNumberOperation.ALGORITHM_IDENTIFIES_DES
     * @param data                认证数据
     *                            Certification data
     * @return true显示通过当前认证，false显示当前认证失败
     * True indicates that the current certification is passed, false indicates that the current certification failed
     * @throws SDKException
     */
    public boolean externalCertification(byte terminalModel, byte algorithmIdentifies, byte[] data) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            // This is an unchecked exception, not SDKException, so callers that catch only
            // SDKException will not catch it.
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecSerialNumberOperation.externalCertification(terminalModel, algorithmIdentifies, data);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }
}
