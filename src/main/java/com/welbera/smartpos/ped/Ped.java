/*
 * Exposes key loading, key check values, MAC and PIN encryption, data encryption and touch-screen
 * PIN entry through one lazily created shared instance that forwards each call to one of two
 * backend Ped objects. The constructor reads DeviceMaster.mSu806Device once and fills only the
 * matching field, and every instance method tests the same flag again to choose its branch, so the
 * flag has to be set before the first getInstance call and keep its value afterwards. Where the
 * mEvretecPed API throws its own SDKException or PINPADException, the exception is caught, printed
 * and rethrown as the com.welbera type with the same error code, and MAC results are rewrapped in
 * this package's MACResult. On the mSuPed side calls go straight through, sometimes with arguments
 * reordered or remapped, and operations that side lacks throw UnsupportedOperationException. The
 * public byte constants are the codes callers pass for key types, modes and algorithms.
 */
package com.welbera.smartpos.ped;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.pinservice.OperationPinListener;

/**
 * Each public method follows one shape: branch on DeviceMaster.mSu806Device, call the matching
 * delegate, and translate the mEvretecPed exceptions. A new method should keep that shape, because
 * the field for the other branch is left null.
 */
public class Ped {

    /**
     * Set only when DeviceMaster.mSu806Device was true at construction; otherwise it stays null
     * for the life of the shared instance.
     */
    private com.welbera.smartposapi.ped.Ped mSuPed;
    /**
     * Set only when DeviceMaster.mSu806Device was false at construction, so at most one of the two
     * delegate fields is non-null.
     */
    private com.evretec.smartposapi.ped.Ped mEvretecPed;

    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it another
     * thread could see a non-null reference before the constructor's writes to the delegate fields
     * were visible.
     */
    private static volatile Ped instance = null;

    /**
     * Returns the single shared instance, creating it on first use. Which backend it wraps is
     * fixed by the flag's value at that first call.
     */
    public static Ped getInstance() {
        // The first check runs without the lock, so once the instance exists, later calls skip
        // synchronization entirely.
        if (instance == null) {
            synchronized (Ped.class) {
                // The check is repeated under the lock because two threads can both pass the outer
                // check; only the first one to take the lock constructs, and the second then sees
                // the non-null value.
                if (instance == null) {
                    instance = new Ped();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a Ped. Each backend's own getInstance
     * supplies the delegate, so this class never creates a backend object itself.
     */
    private Ped() {
        if (DeviceMaster.mSu806Device) {
            mSuPed = com.welbera.smartposapi.ped.Ped.getInstance();
        } else {
            mEvretecPed = com.evretec.smartposapi.ped.Ped.getInstance();
        }
    }

    /**
     * 计算密钥效验码
     *
     * @param keyIdx  密钥索引
     * @param keyType 索引位置 1：工作密钥索引  2：主密钥索引
     * @return 校验值
     */
    public byte[] calculateKeyKCV(byte keyIdx, byte keyType) throws PINPADException, SDKException {

        // The mSuPed call takes the two arguments in the opposite order: calculateKeyKCV((byte) 5,
        // (byte) 1) sends (1, 5) to mSuPed but (5, 1) to mEvretecPed. Exceptions from mSuPed
        // propagate without any translation.
        if (DeviceMaster.mSu806Device) {
            return mSuPed.calculateKeyKCV(keyType, keyIdx);
        } else {
            try {
                return mEvretecPed.calculateKeyKCV(keyIdx, keyType);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }

    /**
     * These codes are what the type argument of calculateMAC takes; the javadoc below names 0, 3
     * and 4 among them.
     */
    public static final byte MAC_CALCULATION_MODE_MAC_X919 = (byte) 0x01;//X9.19方式计算MAC
    public static final byte MAC_CALCULATION_MODE_ECB = (byte) 0x02;//读取txt,按8个字节分组运算
    public static final byte MAC_CALCULATION_MODE_MAC_X99 = (byte) 0x00;
    public static final byte MAC_CALCULATION_MODE_MAC_9606 = (byte) 0x03;
    public static final byte MAC_CALCULATION_MODE_MAC_CBC = (byte) 0x04;
    public static final byte MAC_CALCULATION_MODE_MAC_CMAC = (byte) 0x06;
    public static final byte MAC_CALCULATION_MODE_CMAC_AES = (byte) 0x06;


    /**
     * 计算mac
     *
     * @param mKeyIndex  主密钥索引
     * @param type       MAC算法类型 0：X99算法 3：9606算法 4：CBC
     * @param data       要计算MAC的数据
     * @param CBCInitVec MAC计算初始IV值，置空时其数据内容为0。4字节DES 算法的初始化IV值均为0，单倍长密钥计算出来的MAC是一致的，双倍长密钥计算出来的MAC不一致
     * @param desType    0 des 1 3des 2 sm4 3 aes
     * @return MAC加密结果
     */
    public MACResult calculateMAC(byte mKeyIndex, byte type, String data, byte[] CBCInitVec, byte desType) throws PINPADException, SDKException {
        if (DeviceMaster.mSu806Device) {
            // The su backend takes desType as its first argument, where the evretec call takes it
            // last.
            com.welbera.data.bean.MACResult result = mSuPed.calculateMAC(desType, mKeyIndex, type, data, CBCInitVec);
            // A null backend result is returned as null instead of being wrapped, so callers must
            // check for null before reading the MACResult; otherwise the backend bean is copied
            // into this package's MACResult type.
            return result != null ? new MACResult(result) : null;
        } else {
            try {
                // On this branch the arguments go in the order this method declares them, with
                // desType last.
                com.evretec.smartposapi.ped.MACResult result = mEvretecPed.calculateMAC(mKeyIndex, type, data, CBCInitVec, desType);
                return result != null ? new MACResult(result) : null;
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }


    /**
     * 计算mac
     *
     * @param mKeyIndex  主密钥索引
     * @param type       MAC算法类型 0：X99算法 3：9606算法 4：CBC
     * @param data       要计算MAC的数据
     * @param CBCInitVec MAC计算初始IV值，置空时其数据内容为0。4字节DES 算法的初始化IV值均为0，单倍长密钥计算出来的MAC是一致的，双倍长密钥计算出来的MAC不一致
     * @param desType    des 类型 0：DES  1：3DES  2:SM4_ECB  3:SM4_CBC
     * @param random     node的伪随机数，（下送密钥时获得平台返回）
     * @return MAC加密结果
     */
    public MACResult calculateMAC(byte mKeyIndex, byte type, String data, byte[] CBCInitVec, byte desType, byte[] random) throws SDKException, PINPADException {
        // The overloads that take random exist only for mEvretecPed. On the other backend this
        // throws the unchecked UnsupportedOperationException, which is not one of the declared
        // exceptions, so a caller catching only SDKException and PINPADException will not catch
        // it.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                com.evretec.smartposapi.ped.MACResult result = mEvretecPed.calculateMAC(mKeyIndex, type, data, CBCInitVec, desType, random);
                // Same null handling as the five-argument overload: null stays null, anything else
                // is wrapped.
                return result != null ? new MACResult(result) : null;
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }

    }

    /**
     * 计算mac
     *
     * @param mKeyIndex  主密钥索引
     * @param type       MAC算法类型 0：X99算法 3：9606算法 4：CBC
     * @param data       要计算MAC的数据
     * @param CBCInitVec MAC计算初始IV值，置空时其数据内容为0。4字节DES 算法的初始化IV值均为0，单倍长密钥计算出来的MAC是一致的，双倍长密钥计算出来的MAC不一致
     * @param desType    des 类型 0：DES  1：3DES
     * @param random     node的伪随机数，（下送密钥时获得平台返回）
     * @param keyType    mac：0   trackdata:1，mac与trackdata用的是不同的子密钥
     * @return MAC加密结果
     */
    public MACResult calculateMAC(byte mKeyIndex, byte type, String data, byte[] CBCInitVec, byte desType, byte[] random, byte keyType) throws SDKException, PINPADException {
        // Like the six-argument overload, only mEvretecPed supports this, and keyType is forwarded
        // unchanged after random.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                com.evretec.smartposapi.ped.MACResult result = mEvretecPed.calculateMAC(mKeyIndex, type, data, CBCInitVec, desType, random, keyType);
                // Same null handling as the other calculateMAC overloads.
                return result != null ? new MACResult(result) : null;
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }

    }


    /**
     * kekType codes for loadMKey. The cast is needed because the int literal 0xFF is 255 and does
     * not fit a byte; the stored value is -1, and comparisons against another byte holding -1
     * still match.
     */
    public static final byte KEK_TYPE_UNENCTYPT_MASTER = (byte) 0xFF; // 主密钥下载,明文传输
    public static final byte KEK_TYPE_TRANS_ENCTYPT_MASTER = 0x01; // 传输密钥加密主密钥
    public static final byte KEK_TYPE_MASTER_ENCTYPT_MASTER = 0x02; // 主密钥加密主密钥
    public static final byte KEK_TYPE_TRANS_ENCTYPT_TRANS = 0x03; // 传输密钥加密传输密钥
    public static final byte KEK_TYPE_TRANS_ISSUING_PRIVATE = 0x04; // 传输密钥加密的发卡私钥

    /**
     * keysType codes for encryptPIN and encryptPin, which take them as int.
     */
    public static final byte KEYS_TYPE_MK_SK = 0x00;// 主密钥/工作密钥体系

    /**
     * 通用DUKPT密钥
     */
    public static final byte KEYS_TYPE_DUKPT = 0x01;// 通用DUKPT密钥体系

    /**
     * 定长密钥
     */
    public static final byte KEYS_TYPE_FIXED = 0x02; // 定长密钥


    public static final byte KEYS_TYPE_SM4 = 0x03; // 国密

    public static final byte KEYS_TYPE_AES = 0x06; // AES 密钥

    /**
     * 工作密钥类型
     **/
    public static final byte WORK_KEY_TYPE_DATA_KEY = 1;  //! DATA密钥
    /**
     * The SM4 and AES work-key codes follow the same order as these three, offset by 16 and 32:
     * the data key is 1, 17 and 33, PIN 2, 18, 34 and MAC 3, 19, 35. DESComputation relies on the
     * data-key codes 1, 17 and 33.
     */
    public static final byte WORK_KEY_TYPE_PIN_KEY = 2;   //! PIN密钥
    public static final byte WORK_KEY_TYPE_MAC_KEY = 3;   //! MAC密钥

    public static final byte WORK_KEY_TYPE_SM4_DATA_KEY = 17;
    public static final byte WORK_KEY_TYPE_SM4_PIN_KEY = 18;
    public static final byte WORK_KEY_TYPE_SM4_MAC_KEY = 19;

    public static final byte WORK_KEY_TYPE_AES_DATA_KEY = 33;
    public static final byte WORK_KEY_TYPE_AES_PIN_KEY = 34;
    public static final byte WORK_KEY_TYPE_AES_MAC_KEY = 35;

    /**
     * 密钥类型
     */
    public static final byte KEY_TYPE_ENCTYPTED_KEY = 1;  //密文传输DUKPT/TMK类型密钥
    /**
     * Key-type codes passed as the keyType argument of the key-loading methods, forwarded
     * unchanged to whichever backend runs.
     */
    public static final byte KEY_TYPE_UNENCTYPTED_KEY = 2;  //明文传输DUKPT,目前只支持数据密钥
    public static final byte KEY_TYPE_GM_ENCTYPTED_KEY = 3;    //密文传输DUKPT密钥,SM4算法
    public static final byte KEY_TYPE_GM_UNENCTYPTED_KEY = 4;  //明文传输密钥,SM4算法
    public static final byte KEY_TYPE_TRANSFER_KEY = 4;  //传输密钥
    public static final byte KEY_TYPE_MASTER_KEY = 5;  //主密钥
    public static final byte KEY_TYPE_AES_ENCTYPTED_KEY = 5;  //AES密文传输密钥
    public static final byte KEY_TYPE_AES_UNENCTYPTED_KEY = 6;  // AES 明文传输密钥
    public static final byte KEY_TYPE_DES_KEY = 6;  // DES 密钥

    /**
     * These follow the transfer and master codes 4 and 5 with offsets 16 and 32: SM4 gives 20 and
     * 21, AES gives 36 and 37, the same offsets used by the work-key codes.
     */
    public static final byte KEY_TYPE_SM4_TRANSFER_KEY = 20;  //SM4传输密钥
    public static final byte KEY_TYPE_SM4_MASTER_KEY = 21;  //SM4主密钥
    public static final byte KEY_TYPE_AES_TRANSFER_KEY = 36;  //AES传输密钥
    public static final byte KEY_TYPE_AES_MASTER_KEY = 37;  //AES主密钥
    /**
     * pan flag
     */
    public static final byte PAN_FLAG_PAN = 0;              //主账号
    /**
     * panFlag codes for encryptPIN and encryptPin, passed through as int without checking.
     */
    public static final byte PAN_FLAG_PAN_HASH_VALUE = 1;   //PAN Hash值
    public static final byte PAN_FLAG_ENCRYPTED_PINBLOCK = 9;//已加密的pinblock

    /**
     * 算法模式
     */
    public static final byte ENCRYPT_MODE_CBC_DECRYPT = (byte) 0x03;     //CBC解密模式
    /**
     * algorithmMode codes for desEncByWKey. DESComputation on the mSuPed branch converts its own
     * encrypt or decrypt flag into 0x02 or 0x04 from this set.
     */
    public static final byte ENCRYPT_MODE_CBC_ENCRYPT = (byte) 0x01;     //CBC加密模式
    public static final byte ENCRYPT_MODE_ECB_ENCRYPT = (byte) 0x02;     //ECB加密模式
    public static final byte ENCRYPT_MODE_ECB_DECRYPT = (byte) 0x04;     //ECB解密模式
    public static final byte ENCRYPT_MODE__DIRECT_DECRYPT = (byte) 0xF0;   //直接解密模式
    public static final byte ENCRYPT_MODE_DIRECT_ENCRYPT = (byte) 0x0F;   //直接加密模式

    /**
     * 删除密钥类型
     **/
    public static final byte DELETE_KEY_TYPE_DES = 0x00;       //DES  主密钥类型,工作密钥类型
    /**
     * keyType codes for the two-argument deleteMasterKey; the mSuPed branch there renumbers them
     * before forwarding.
     */
    public static final byte DELETE_KEY_TYPE_SM4 = 0x01;       //SM4  主密钥类型,工作密钥类型
    public static final byte DELETE_KEY_TYPE_AES = 0x02;       //AES  主密钥类型,工作密钥类型

    /**
     * 解密主密钥
     */
    public static final byte DECODE_KEY_TYPE_DES_MASTER = 0; //DES解密主密钥
    /**
     * Numbering differs from DELETE_KEY_TYPE_*: here DES is 0, the transfer entry 1, SM4 2 and AES
     * 3.
     */
    public static final byte DECODE_KEY_TYPE_AES_MASTER = 3; //AES解密主密钥
    public static final byte DECODE_KEY_TYPE_SM4_MASTER = 2; //SM4解密主密钥
    public static final byte DECODE_KEY_TYPE_TRANS = 1;//密钥传输用的解密主密钥


    /**
     * 03 and 02 are octal literals because of the leading zero; for single digits they equal
     * decimal 3 and 2.
     */
    public static final byte MAC_KEY_TYPE_DES = 1;  //des
    public static final byte MAC_KEY_TYPE_AES = 03;  //AES
    public static final byte MAC_KEY_TYPE_SM4 = 02;  //SM4


    public static final byte INPUT_PIN_TYPE_SCREEN = 4;       //屏幕密钥
    public static final byte INPUT_PIN_TYPE_SM4_SCREEN = 5;   //SM4屏幕密钥
    public static final byte INPUT_PIN_TYPE_AES_SCREEN = 7;   //AES 屏幕密钥


    /**
     * 算法类型
     */
    public static final byte DES_TYPE_DES = 0x00;       //DES算法模式
    /**
     * Values taken by the desType, DESType and algorithmType arguments: 0 DES, 1 3DES, 2 SM4 and 3
     * AES, matching the javadoc lists on those methods.
     */
    public static final byte DES_TYPE_3DES = 0x01;      //3DES算法模式
    public static final byte DES_TYPE_SM4 = 0x02;       //SM4算法模式
    public static final byte DES_TYPE_AES = 0x03;       //AES算法模式

    /**
     * 算法模式
     */
    public static final byte DES_ALGORITHM_MODE_ENCRYPT = (byte) 0x00;     //加密模式
    /**
     * DESComputation on the mSuPed branch tests only for 0x00; any other value, not just 0x01, is
     * treated as decrypt.
     */
    public static final byte DES_ALGORITHM_MODE_DECRYPT = (byte) 0x01;     //解密模式

    /**
     * PIN加密算法
     */
    public static final byte ALGORITHMTYPE_PINBLOCK = (byte) 0x02;         //结合PAN计算PINBLOCK
    /**
     * Each CBC-output code below is the matching code here with the high bit set: 0x05 becomes
     * 0x85, 0x04 becomes 0x84, 0x03 becomes 0x83 and 0x06 becomes 0x86.
     */
    public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_F = (byte) 0x05;   //不结合PAN,PINBLOCK后八个补F
    public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_RANDOM = (byte) 0x04;   //不结合PAN,PINBLOCK后补随机数
    public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_F = (byte) 0x03;   //结合PAN,PINBLOCK后八个补F
    public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_RANDOM = (byte) 0x06;    //结合PAN,PINBLOCK后补随机数
    public static final byte ALGORITHMTYPE_USE_SM4 = (byte) 0x07;    //添加SM4算法支持
    public static final byte ALGORITHMTYPE_DO_NOTHING = (byte) 0x08;

    public static final byte ALGORITHMTYPE_CBC_NOTUSE_PAN_SUPPLY_F = (byte) 0x85;   //不结合PAN,PINBLOCK后八个补F ,CBC加密输出
    public static final byte ALGORITHMTYPE_CBC_NOTUSE_PAN_SUPPLY_RANDOM = (byte) 0x84;   //不结合PAN,PINBLOCK后补随机数 ,CBC加密输出
    public static final byte ALGORITHMTYPE_CBC_USE_PAN_SUPPLY_F = (byte) 0x83;   //结合PAN,PINBLOCK后八个补F ,CBC加密输出
    public static final byte ALGORITHMTYPE_CBC_USE_PAN_SUPPLY_RANDOM = (byte) 0x86;   //结合PAN,PINBLOCK后补随机数 ,CBC加密输出

    /**
     * keyType codes for DESComputation. mEvretecPed receives them as is; on the mSuPed branch 0x02
     * and 0x03 select the SM4 and AES data keys and every other value the DES data key.
     */
    public static final byte DES_COMPUTATATION_KEY_TYPE_DES = 0x00;   //使用算法DES
    public static final byte DES_COMPUTATATION_KEY_TYPE_TMS = 0x01;   //使用算法TMS
    public static final byte DES_COMPUTATATION_KEY_TYPE_SM4_TMS = 0x02;   //使用SM4算法TMS
    public static final byte DES_COMPUTATATION_KEY_TYPE_AES_TMS = 0x03;   //使用AES算法TMS

    /**
     * 计算密钥校验值
     *
     * @param data 密钥数据
     * @return 校验值
     */
    public byte[] calculateKeyCheckValue(String data) {
        // The if has no else: the mSuPed case leaves by throwing, so the return below runs only on
        // the mEvretecPed branch.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        }
        // No try block here, so whatever this backend call reports comes back directly, with no
        // exception translation.
        return mEvretecPed.calculateKeyCheckValue(data);
    }

    /**
     * 计算工作密钥KCV
     *
     * @param mKeyIdx  主密钥索引
     * @param WKeyType 工作密钥类型
     * @return 校验值
     */
    public byte[] calculateWKeyKCV(byte mKeyIdx, byte WKeyType) throws PINPADException, SDKException {
        // Only mEvretecPed computes a work-key check value; the other backend throws
        // UnsupportedOperationException.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecPed.calculateWKeyKCV(mKeyIdx, WKeyType);
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 取消PIN录入请求
     *
     * @return 请求是否取消
     */
    public boolean cancelPinRequest() throws RemoteException {
        // RemoteException from either backend reaches the caller unchanged; neither branch catches
        // anything.
        if (DeviceMaster.mSu806Device) {
            return mSuPed.cancelPinRequest();
        } else {
            return mEvretecPed.cancelPinRequest();
        }

    }


    /**
     * 删除主密钥
     *
     * @param mKeyIdx 主密钥索引
     */
    public boolean deleteMasterKey(byte mKeyIdx) throws PINPADException, SDKException {
        if (DeviceMaster.mSu806Device) {
            // The mSuPed call needs a key type; 0 is the same value as DELETE_KEY_TYPE_DES, which
            // the two-argument overload also forwards unchanged, so this overload deletes the DES
            // slot on that backend.
            return mSuPed.deleteMasterKey(mKeyIdx, (byte) 0);
        } else {
            try {
                return mEvretecPed.deleteMasterKey(mKeyIdx);
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 删除主密钥
     *
     * @param mKeyIdx 主密钥索引
     * @param keyType 密钥类型 DELETE_KEY_TYPE_DES / DELETE_KEY_TYPE_SM4 / DELETE_KEY_TYPE_AES
     */
    public boolean deleteMasterKey(byte mKeyIdx, byte keyType) throws PINPADException, SDKException {
        if (DeviceMaster.mSu806Device) {
            // The su backend numbers SM4 and AES one higher (2, 3).
            return mSuPed.deleteMasterKey(mKeyIdx, keyType == DELETE_KEY_TYPE_DES ? keyType : (byte) (keyType + 1));
        } else {
            try {
                // On this branch only the index is forwarded.
                return mEvretecPed.deleteMasterKey(mKeyIdx);
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * DESstyle 加解密
     *
     * @param keyType       密钥类型 DES_COMPUTATATION_KEY_TYPE_*
     * @param keyIdx        密钥索引
     * @param DESType       算法类型 0：DES算法 1：3des算法 2:SM4算法 3：AES
     * @param algorithmMode （DES_ALGORITHM_MODE_ENCRYPT） 加密
     *                      （DES_ALGORITHM_MODE_DECRYPT） 解密
     * @param data          数据
     * @return DESstyle 加解得到的数据
     */
    public byte[] DESComputation(byte keyType, byte keyIdx, byte DESType, byte algorithmMode, byte[] data) throws PINPADException, SDKException {
        if (DeviceMaster.mSu806Device) {

            // On the su backend the key is the data key of its algorithm: DES and TMS as 1, SM4 as 17, AES as 33.
            keyType = keyType == DES_COMPUTATATION_KEY_TYPE_SM4_TMS ? WORK_KEY_TYPE_SM4_DATA_KEY
                    : keyType == DES_COMPUTATATION_KEY_TYPE_AES_TMS ? WORK_KEY_TYPE_AES_DATA_KEY : WORK_KEY_TYPE_DATA_KEY;
            // Goes through the same su call as desEncByWKey (mode, then DES type), with a null IV: ECB.
            return mSuPed.desEncryptByWorkKey(keyIdx, keyType, algorithmMode == DES_ALGORITHM_MODE_ENCRYPT
                    ? ENCRYPT_MODE_ECB_ENCRYPT : ENCRYPT_MODE_ECB_DECRYPT, DESType, data, null);
        } else {
            try {
                // keyType here is still the caller's DES_COMPUTATATION_KEY_TYPE_* code, because
                // the remapping above happens only in the mSuPed branch.
                return mEvretecPed.DESComputation(keyType, keyIdx, DESType, algorithmMode, data);
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 使用已下载的工作密钥对数据进行加解密
     *
     * @param WKeyIdx       工作密钥组索引
     * @param keyType       密钥类型
     * @param algorithmType 算法类型 0：DES 1：3DES 2：SM4 3：AES
     * @param algorithmMode 算法模式 ENCRYPT_MODE_*
     * @param data          待加解密数据
     * @param CBCInitVec    CBC算法的初始值
     * @return 加密的数据
     */
    public byte[] desEncByWKey(byte WKeyIdx, byte keyType, byte algorithmType, byte algorithmMode, byte[] data, byte[] CBCInitVec) throws PINPADException, SDKException {
        if (DeviceMaster.mSu806Device) {
            // Arguments are forwarded in the caller's order on both branches: index, key type,
            // algorithm type, then algorithm mode, data and IV.
            return mSuPed.desEncryptByWorkKey(WKeyIdx, keyType, algorithmType, algorithmMode, data, CBCInitVec);
        } else {
            try {
                return mEvretecPed.desEncByWKey(WKeyIdx, keyType, algorithmType, algorithmMode, data, CBCInitVec);
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }


    /**
     * @param WKeyIdx       工作密钥组索引
     * @param keyType       密钥类型
     * @param algorithmType 算法类型 0：DES 1：3DES 2：SM4 3：AES
     * @param algorithmMode 算法模式 ENCRYPT_MODE_*
     * @param data          待加解密数据
     * @param CBCInitVec    CBC算法的初始值
     * @param random        平台发送的随机数
     * @return 加密的数据
     */
    public byte[] desEncByWKey(byte WKeyIdx, byte keyType, byte algorithmType, byte algorithmMode, byte[] data, byte[] CBCInitVec, byte[] random) throws PINPADException, SDKException {
        if (DeviceMaster.mSu806Device) {
            // The mSuPed call here is the same six-argument call as in the overload above.
            return mSuPed.desEncryptByWorkKey(WKeyIdx, keyType, algorithmType, algorithmMode, data, CBCInitVec);
        } else {
            try {
                // The random bytes are passed after the IV, as the last argument.
                return mEvretecPed.desEncByWKey(WKeyIdx, keyType, algorithmType, algorithmMode, data, CBCInitVec, random);
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 加密PIN，PIN块采用ISO9564-1 format 0标准计算PIN BLOCK
     *
     * @param mKeyIdx  主密钥索引
     * @param keysType 密钥类型 0：主密钥/工作密钥体系 1：通用DUKPT密钥体系, 2:定长密钥体系
     * @param panFlag  PAN类型 0：主账号 1：PAN Hash值 9：已加密的pinblock
     * @param PAN      PAN数据
     * @param PIN      需要加密的PIN
     */
    public String encryptPIN(int mKeyIdx, int keysType, int panFlag, byte[] PAN, String PIN) throws PINPADException, SDKException {
        if (DeviceMaster.mSu806Device) {
            // Both backends take the same five arguments in the same order; exceptions from mSuPed
            // propagate untranslated.
            return mSuPed.encryptPIN(mKeyIdx, keysType, panFlag, PAN, PIN);
        } else {
            try {
                return mEvretecPed.encryptPIN(mKeyIdx, keysType, panFlag, PAN, PIN);
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }

    }


    /**
     * 加密PIN，PIN块采用ISO9564-1 format 0标准计算PIN BLOCK
     *
     * @param mKeyIdx  主密钥索引
     * @param keysType 密钥类型 0：主密钥/工作密钥体系 1：通用DUKPT密钥体系, 2:定长密钥体系
     * @param panFlag  PAN类型 0：主账号 1：PAN Hash值 9：已加密的pinblock
     * @param PAN      PAN数据
     * @param PIN      需要加密的PIN
     * @param random   node的伪随机数，（下送密钥时获得平台返回）
     */
    public String encryptPIN(int mKeyIdx, int keysType, int panFlag, byte[] PAN, String PIN, byte[] random) throws PINPADException, SDKException {
        if (DeviceMaster.mSu806Device) {
            // Identical argument order on both branches, with random appended after PIN.
            return mSuPed.encryptPIN(mKeyIdx, keysType, panFlag, PAN, PIN, random);
        } else {
            try {
                return mEvretecPed.encryptPIN(mKeyIdx, keysType, panFlag, PAN, PIN, random);
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 加密PIN，PIN块采用ISO9564-1 format 0标准计算PIN BLOCK
     *
     * @param mKeyIdx  主密钥索引
     * @param keysType 密钥类型 0：主密钥/工作密钥体系 1：通用DUKPT密钥体系, 2:定长密钥体系
     * @param panFlag  PAN类型 0：主账号 1：PAN Hash值 9：已加密的pinblock
     * @param PAN      PAN数据
     * @param PIN      需要加密的PIN
     * @param random   node的伪随机数，（下送密钥时获得平台返回）
     * @param desType  des 类型 0：DES  1：3DES  2：SM4
     */
    public String encryptPIN(int mKeyIdx, int keysType, int panFlag, byte[] PAN, String PIN, byte[] random, byte desType) throws PINPADException, SDKException {
        if (DeviceMaster.mSu806Device) {
            // desType is appended after random on both branches; the javadoc lists 0 DES, 1 3DES
            // and 2 SM4 for it.
            return mSuPed.encryptPIN(mKeyIdx, keysType, panFlag, PAN, PIN, random, desType);
        } else {
            try {
                return mEvretecPed.encryptPIN(mKeyIdx, keysType, panFlag, PAN, PIN, random, desType);
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * Takes the same seven arguments as the last encryptPIN overload, but both backends' methods
     * of this name return a String array, which is passed back as is.
     */
    public String[] encryptPin(int mKeyIdx, int keysType, int panFlag, byte[] PAN, String PIN, byte[] random, byte desType) throws PINPADException, SDKException {
        if (DeviceMaster.mSu806Device) {
            return mSuPed.encryptPin(mKeyIdx, keysType, panFlag, PAN, PIN, random, desType);
        } else {
            try {
                return mEvretecPed.encryptPin(mKeyIdx, keysType, panFlag, PAN, PIN, random, desType);
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 格式化密钥区
     */
    public boolean formatKeyArea() throws SDKException, PINPADException {
        if (DeviceMaster.mSu806Device) {
            // The boolean result comes straight from the backend on either branch.
            return mSuPed.formatKeyArea();
        } else {
            try {
                return mEvretecPed.formatKeyArea();
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取随机数
     *
     * @param length 随机数长度
     */
    public byte[] getRandom(byte length) throws SDKException {
        // With a byte parameter, getRandom(8) resolves to the int overload below; this one is
        // chosen only for a byte argument such as getRandom((byte) 8), and positive lengths stop
        // at 127.
        if (DeviceMaster.mSu806Device) {
            return mSuPed.getRandom(length);
        } else {
            try {
                return mEvretecPed.getRandom(length);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * Chosen for int arguments, so lengths above 127 are expressible here; the value goes to
     * either backend unchanged, with no range check in this class.
     */
    public byte[] getRandom(int len) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            return mSuPed.getRandom(len);
        } else {
            try {
                return mEvretecPed.getRandom(len);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * Only SDKException can come out of the mEvretecPed branch here, so only that type is
     * translated.
     */
    public byte[] getTouchScreenState() throws SDKException {

        if (DeviceMaster.mSu806Device) {
            return mSuPed.getTouchScreenState();
        } else {
            try {
                return mEvretecPed.getTouchScreenState();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 查询密钥是否存在
     *
     * @param keyType 密钥类型
     * @param keyId   密钥索引
     * @return 密钥是否存在
     */
    public boolean isKeyExist(int keyType, int keyId) {
        if (DeviceMaster.mSu806Device) {
            try {
                // keyType and keyId are narrowed to byte for the su backend, so values above 127
                // wrap around; for example 200 becomes -56. The evretec backend receives the ints
                // unchanged.
                return mSuPed.isKeyExist((byte) keyType, (byte) keyId);
            } catch (SDKException e) {
                // mSuPed reports failure with a checked SDKException, but this method declares
                // none, so the exception is wrapped in an unchecked RuntimeException; callers
                // needing the error code must unwrap getCause().
                throw new RuntimeException(e);
            }
        } else {
            // Unlike the mSuPed branch, this call takes the ints as is and needs no exception
            // handling here.
            return mEvretecPed.isKeyExist(keyType, keyId);
        }

    }

    /**
     * @param kekType KEK类型 0x01：传输密钥加密主密钥,需要传输密钥KEY的类型为KEY_TYPE_TRANSFER_KEY
     *                0x02：主密钥加密主密钥,需要主密钥KEY的类型为KEY_TYPE_MASTER_KEY 0x03 :交易密钥加密主密钥
     *                0x04：传输密钥加密的发卡私钥
     */
    public boolean loadEncryptMKey(byte kekType, byte mKeyIndex, String key, int decMKeyIdx, String kcv, boolean isTmsKey) throws SDKException, PINPADException {
        // kekType uses the KEK_TYPE_* codes; decMKeyIdx names the key that decrypts key. Only
        // mEvretecPed supports it.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecPed.loadEncryptMKey(kekType, mKeyIndex, key, decMKeyIdx, kcv, isTmsKey);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }

    /**
     * 下载KEK（Key Encrypt Key）用于加密下载的Master/TMKey
     *
     * @param encryptMode    加密模式
     * @param KEKIdx         KEK密钥索引
     * @param exp            RSA公钥指数
     * @param modulus        RSA公钥模
     */

    public boolean loadKEK(byte encryptMode, byte KEKIdx, byte[] exp, byte[] modulus) throws SDKException, PINPADException {
        // Only mEvretecPed can load a KEK from an RSA exponent and modulus; the other backend
        // throws.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecPed.loadKEK(encryptMode, KEKIdx, exp, modulus);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }

    /**
     * 下载主密钥
     *
     * @param keyParams 密钥参数
     */
    public boolean loadMasterKey(KeyParams keyParams) throws SDKException, PINPADException {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                // keyParams is converted to the backend's parameter type before the call, so a
                // null keyParams fails with NullPointerException here, before any backend work.
                return mEvretecPed.loadMasterKey(keyParams.convert2Evretec());
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }

    /**
     * 下载主密钥
     *
     * @param kekType    KEK类型 0xFF：明文传输 0x02：主密钥加密主密钥，其余类型见KEK_TYPE_*
     * @param mKeyIndex  待下载主密钥索引
     * @param key        待下载主密钥
     * @param decMKeyIdx 用于解密的主密钥索引
     * @param keyType    密钥类型
     * @param kcv        密钥校验值
     * @param isTmsKey   是否是tms下载的主密钥
     */

    public boolean loadMKey(byte kekType, byte mKeyIndex, String key, int decMKeyIdx, int keyType, String kcv, boolean isTmsKey) throws SDKException, PINPADException {
        if (DeviceMaster.mSu806Device) {
            // On mSuPed only two kekType codes are handled: 0xFF loads key as a plain master key,
            // 0x02 loads it encrypted under decMKeyIdx, and any other code, such as 0x01, throws
            // UnsupportedOperationException.
            if (kekType == KEK_TYPE_UNENCTYPT_MASTER) {
                return mSuPed.loadPlainMasterKey(keyType, mKeyIndex, key, kcv);

            } else if (kekType == KEK_TYPE_MASTER_ENCTYPT_MASTER) {
                // The mSuPed call takes the KEK type and decrypting index first, then keyType,
                // then the target index, key and kcv, unlike the order this method declares.
                return mSuPed.loadEncryptedMasterKey(KEK_TYPE_MASTER_ENCTYPT_MASTER, decMKeyIdx,
                        keyType, mKeyIndex, key, kcv);
            } else {
                throw new UnsupportedOperationException("Unsupported");
            }
        } else {
            try {
                // mEvretecPed receives all seven arguments unchanged, so every KEK_TYPE_* code
                // reaches it.
                return mEvretecPed.loadMKey(kekType, mKeyIndex, key, decMKeyIdx, keyType, kcv, isTmsKey);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }


    /**
     * 下载主密钥
     * @param mKeyIdx  待下载主密钥索引
     * @param key      待下载主密钥密文
     * @param isTmsKey 是否是tms下载的主密钥 true表示tms下载的主密钥
     */
    @Deprecated
    public boolean loadMKey(byte mKeyIdx, String key, boolean isTmsKey) throws SDKException, PINPADException {
        // Deprecated three-argument form; only mEvretecPed supports it.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecPed.loadMKey(mKeyIdx, key, isTmsKey);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }

    /**
     * 下载明文DES主密钥
     *
     * @param mKeyIdx 密钥索引
     * @param key     明文DES密钥
     */
    public boolean loadPlainDesKey(byte mKeyIdx, String key) throws SDKException, PINPADException {
        if (DeviceMaster.mSu806Device) {

            return mSuPed.loadPlainMasterKey(2, mKeyIdx, key, null);
        }
        // Reached only when the flag is false, because the mSuPed branch above returns; that is
        // why there is no else.
        try {
            return mEvretecPed.loadPlainDesKey(mKeyIdx, key);
        } catch (com.evretec.exception.SDKException e) {
            e.printStackTrace();
            throw new SDKException(e.getErrCode());
        } catch (com.evretec.exception.PINPADException e) {
            e.printStackTrace();
            throw new PINPADException(e.getErrCode());
        }
    }

    /**
     * 下载明文KEK
     *
     * @param KEKIndex   密钥索引
     * @param key        KEK数据
     * @param checkValue KEK校验值
     */
    public boolean loadPlainKEK(byte KEKIndex, byte[] key, byte[] checkValue) throws SDKException, PINPADException {
        // The mSuPed case throws, so the try below runs only for mEvretecPed.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        }
        try {
            return mEvretecPed.loadPlainKEK(KEKIndex, key, checkValue);
        } catch (com.evretec.exception.SDKException e) {
            e.printStackTrace();
            throw new SDKException(e.getErrCode());
        } catch (com.evretec.exception.PINPADException e) {
            e.printStackTrace();
            throw new PINPADException(e.getErrCode());
        }
    }

    /**
     * 下载通讯密钥
     *
     * @param mKeyIndex 主密钥索引
     * @param isEncrypt 是否为密文
     * @param key       密钥数据
     * @param kcv       密钥校验值
     */
    public boolean loadTMK(byte mKeyIndex, boolean isEncrypt, String key, String kcv) throws SDKException, PINPADException {
        // isEncrypt tells the backend whether key is ciphertext; only mEvretecPed supports this.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecPed.loadTMK(mKeyIndex, isEncrypt, key, kcv);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }

    /**
     * 下载TDES工作密钥
     *
     * @param mKeyIndex 主密钥索引
     * @param keyType   密钥类型
     * @param wKeyIndex 工作密钥索引
     * @param key       密钥密文
     * @param kcv       密钥校验值
     */
    public boolean loadTWK(byte mKeyIndex, byte keyType, byte wKeyIndex, String key, String kcv) throws SDKException, PINPADException {
        // Only mEvretecPed loads a TDES work key with an explicit work-key index here.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecPed.loadTWK(mKeyIndex, keyType, wKeyIndex, key, kcv);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }

    /**
     * 下载工作密钥
     *
     * @param mKeyIndex 主密钥索引
     * @param keyType   密钥类型
     * @param key       密钥密文
     * @param kcv       密钥校验值
     */

    public boolean loadWorkKey(byte mKeyIndex, byte keyType, String key, String kcv) throws SDKException, PINPADException {
        // This form has no work-key index; only mEvretecPed supports it.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            try {
                return mEvretecPed.loadWorkKey(mKeyIndex, keyType, key, kcv);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }


    /**
     * Unlike the evretec call, the su backend takes decKeyType as its first argument.
     */
    public boolean loadWorkKeyByIdx(byte mKeyIndex, byte keyType, byte WKeyIndex, byte decKeyType, String key, String kcv) throws SDKException, PINPADException {
        if (DeviceMaster.mSu806Device) {
            return mSuPed.loadWorkKey(decKeyType, mKeyIndex, keyType, WKeyIndex, key, kcv);
        } else {
            try {
                return mEvretecPed.loadWorkKeyByIdx(mKeyIndex, keyType, WKeyIndex, decKeyType, key, kcv);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }

    /**
     * 下载工作密钥
     *
     * @param mKeyIndex 主密钥索引
     * @param keyType   工作密钥类型 WORK_KEY_TYPE_*
     * @param WKeyIndex 工作密钥索引
     * @param key       工作密钥密文
     * @param kcv       密钥校验值
     */

    public boolean loadWorkKeyByIdx(byte mKeyIndex, byte keyType, byte WKeyIndex, String key, String kcv) throws SDKException, PINPADException {
        if (DeviceMaster.mSu806Device) {
            // Unlike the six-argument overload, both backends take the five arguments in the same
            // order.
            return mSuPed.loadWorkKey(mKeyIndex, keyType, WKeyIndex, key, kcv);
        } else {
            try {
                return mEvretecPed.loadWorkKeyByIdx(mKeyIndex, keyType, WKeyIndex, key, kcv);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }

    /**
     * 更新主密钥
     */
    public boolean updateMasterKey(int savedPosition, byte[] oldCond, byte[] newCond) {
        // The mEvretecPed call is not wrapped in a try block, so its result is returned directly
        // with no exception translation.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return mEvretecPed.updateMasterKey(savedPosition, oldCond, newCond);
        }
    }

    /**
     * 释放触摸屏使用权
     */
    public boolean releaseTouchScreen() throws SDKException {
        // Counterpart of takeoverTouchScreen; both branches return the backend's boolean.
        if (DeviceMaster.mSu806Device) {
            return mSuPed.releaseTouchScreen();
        } else {
            try {
                return mEvretecPed.releaseTouchScreen();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 电子键盘
     * 开始PIN录入，回调转发给调用方的监听器
     *
     * @param context   上下文
     * @param mKeyIndex PIN密钥索引
     * @param param     输入参数
     * @param listener  PIN输入监听
     */
    public void startPinInput(Context context, int mKeyIndex, Bundle param, final OperationPinListener listener) throws SDKException {
        if (DeviceMaster.mSu806Device) {
            // The caller's listener has a different type from the one mSuPed expects, so this
            // anonymous wrapper forwards each of the four callbacks unchanged. A null listener is
            // not detected here; it fails only when the first callback is delivered.
            com.welbera.aidl.pinservice.OperationPinListener pinListener = new com.welbera.aidl.pinservice.OperationPinListener() {
                @Override
                public void onInput(int len, int key) {
                    listener.onInput(len, key);
                }

                @Override
                public void onConfirm(byte[] pinBlock, boolean flag) {
                    listener.onConfirm(pinBlock, flag);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(int errCode) {
                    listener.onError(errCode);
                }
            };
            // Exceptions from mSuPed.startPinInput propagate untranslated; the outcome of PIN
            // entry arrives later through the listener callbacks, not as a return value.
            mSuPed.startPinInput(context, mKeyIndex, param, pinListener);
        } else {
            // Same forwarding wrapper as the su branch, built for the evretec listener interface.
            com.evretec.aidl.pinservice.OperationPinListener pinListener = new com.evretec.aidl.pinservice.OperationPinListener() {
                @Override
                public void onInput(int len, int key) {
                    listener.onInput(len, key);
                }

                @Override
                public void onConfirm(byte[] pinBlock, boolean flag) {
                    listener.onConfirm(pinBlock, flag);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(int errCode) {
                    listener.onError(errCode);
                }
            };
            try {
                // Only this call sits inside the try; building the wrapper above cannot throw the
                // backend exception.
                mEvretecPed.startPinInput(context, mKeyIndex, param, pinListener);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取触摸屏使用权
     *
     * @param pinLen        PIN长度
     * @param timeout       超时时间
     * @param offlinePinTag 脱机PIN标识
     */
    public boolean takeoverTouchScreen(byte[] pinLen, int timeout, byte offlinePinTag) throws SDKException {
        // pinLen, timeout and offlinePinTag are forwarded unchanged to either backend; no range or
        // null check is done in this class.
        if (DeviceMaster.mSu806Device) {
            return mSuPed.takeoverTouchScreen(pinLen, timeout, offlinePinTag);
        } else {
            try {
                return mEvretecPed.takeoverTouchScreen(pinLen, timeout, offlinePinTag);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 触摸屏矩阵
     *
     * @param randomNumDir 数字键排列方式
     * @param num          按键数量
     * @param coords       按键坐标
     */
    public byte[] touchScreenPinpad(byte randomNumDir, int num, byte[] coords) throws SDKException, PINPADException {
        if (DeviceMaster.mSu806Device) {
            // The returned bytes come straight from the backend; the coordinate layout of coords
            // is the backend's format.
            return mSuPed.touchScreenPinpad(randomNumDir, num, coords);
        } else {
            try {
                return mEvretecPed.touchScreenPinpad(randomNumDir, num, coords);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (com.evretec.exception.PINPADException e) {
                e.printStackTrace();
                throw new PINPADException(e.getErrCode());
            }
        }
    }

    /**
     * 触摸屏切换
     *
     * @param switchValue 切换值
     */
    public boolean switchInterruptTouchScreen(int switchValue) throws SDKException {
        // switchValue is forwarded as an int unchanged to either backend.
        if (DeviceMaster.mSu806Device) {
            return mSuPed.switchInterruptTouchScreen(switchValue);
        } else {
            try {
                return mEvretecPed.switchInterruptTouchScreen(switchValue);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }


    /**
     * 解除绑定
     */
    public void unBind() {
        // Only the evretec backend supports this. The shared instance keeps its delegate reference
        // after the call.
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            // After unBind the instance returned by getInstance is still the same object with the
            // same delegate reference.
            mEvretecPed.unBind();
        }
    }
}
