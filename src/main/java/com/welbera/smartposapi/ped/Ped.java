/*
 * Wraps a PIN pad for key management and PIN entry through one lazily created shared instance.
 * Most key operations check their type codes against the constants below and their indexes against
 * 1..100 (1..5 for DUKPT MAC). A bad value throws SDKException with SDK_CMD_ERROR_PARAM; otherwise
 * hex strings are turned into bytes and the call goes to the PinpadKeyCommand singleton. PIN entry
 * is asynchronous: startPinInput stores the key index, Bundle and listener, then binds to a
 * service in another package. Once connected, it fetches that service's PinPad, starts online PIN
 * input and relays events to the caller's listener. Every path that ends a session clears the
 * binding state before the listener is told, and the service reaches touch-screen and PIN
 * encryption calls on this same instance through a PinServiceListener.
 */
package com.welbera.smartposapi.ped;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.welbera.aidl.pinservice.DeviceServiceEngine;
import com.welbera.aidl.pinservice.OperationPinListener;
import com.welbera.aidl.pinservice.PinPad;
import com.welbera.aidl.pinservice.PinPadInputListener;
import com.welbera.aidl.pinservice.PinServiceListener;
import com.welbera.command.key.PinpadKeyCommand;
import com.welbera.data.bean.MACResult;
import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.utils.StringUtil;

/**
 * Holds the state of one PIN session at a time, because all callers share the instance from
 * getInstance.
 */
public class Ped {

    /**
     * 输入密钥对应的密钥类型：MKSK模式的DES密钥，此模式是输密码时的默认密钥类型
     */
    public static final byte INPUT_PIN_TYPE_MKSK_DES = 0;

    /**
     * 输入密钥对应的密钥类型：MKSK模式的SM4密钥，输密码时PINBLOCK是SM4算法加密，平台要采用SM4算法解密。
     */
    public static final byte INPUT_PIN_TYPE_MKSK_SM4 = 3;

    /**
     * 输入密钥对应的密钥类型：MKSK模式的AES密钥，输密码时PINBLOCK是AES算法加密，平台要采用AES算法解密。
     */
    public static final byte INPUT_PIN_TYPE_MKSK_AES = 6;

    /**
     * 输入密钥对应的密钥类型：DUKPT密钥模式
     */
    public static final byte INPUT_PIN_TYPE_DUKPT_DES = 1;
    /**
     * 输入密钥对应的密钥类型：MKSK模式的DES密钥输密码时自适应键盘(根据输入密钥对应的密钥类型而定)
     */
    public static final byte INPUT_PIN_TYPE_MKSK_DES_SCREEN = 4;

    /**
     * 输入密钥对应的密钥类型：MKSK模式的SM4密钥输密码时自适应键盘(根据输入密钥对应的密钥类型而定)
     */
    public static final byte INPUT_PIN_TYPE_MKSK_SM4_SCREEN = 5;

    /**
     * 输入密钥对应的密钥类型：MKSK模式的AES密钥输密码时自适应键盘(根据输入密钥对应的密钥类型而定)
     */
    public static final byte INPUT_PIN_TYPE_MKSK_AES_SCREEN = 7;

    /**
     * 输入密钥对应的密钥类型：DUKPT密钥模式，输密码时自适应键盘
     */
    public static final byte INPUT_PIN_TYPE_DUKPT_DES_SCREEN = 8;

    /**
     * 取卡信息标志：主帐号
     */
    public static final byte PAN_FLAG_PAN = 0;

    /**
     * 取卡信息标志：主帐号HASH值
     */
    public static final byte PAN_FLAG_PAN_HASH_VALUE = 1;

    /**
     * 取卡信息标志：加密后的PINBLOCK
     */
    public static final byte PAN_FLAG_ENCRYPTED_PINBLOCK = 9;

    /**
     * Not referenced by any method here; its value only matters to callers that pass it on.
     */
    public static final byte ALGORITHMTYPE_PINBLOCK = 2;

    /**
     * 算法类型：使用主帐号并用随机数填充PINBLOCK
     */
    public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_RANDOM = 6;

    /**
     * 算法类型：使用主帐号并用"F"填充PINBLOCK
     */
    public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_F = 3;

    /**
     * 算法类型：不使用主帐号并用随机数填充PINBLOCK
     */
    public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_RANDOM = 4;

    /**
     * 算法类型：不使用主帐号并用"F"填充PINBLOCK
     */
    public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_F = 5;

    /*
     * 算法类型：选择MKSK密钥模式时，使用SM4算法
     */
    public static final byte ALGORITHMTYPE_USE_SM4 = 0x07;

    /*
     * 算法类型：CBC算法加密PINBLOCK，填充算法为使用主帐号并用随机数填充
     */
    public static final byte ALGORITHMTYPE_CBC_USE_PAN_SUPPLY_RANDOM = (byte) 0x86;

    /*
     * 算法类型：CBC算法加密PINBLOCK，填充算法为使用主帐号并用"F"填充
     */
    public static final byte ALGORITHMTYPE_CBC_USE_PAN_SUPPLY_F = (byte) 0x83;

    /*
     * 算法类型：CBC算法加密PINBLOCK，填充算法为不使用主帐号并用随机数填充
     */
    public static final byte ALGORITHMTYPE_CBC_NOTUSE_PAN_SUPPLY_RANDOM = (byte) 0x84;

    /*
     * 算法类型：CBC算法加密PINBLOCK，填充算法为不使用主帐号并用"F"填充
     */
    public static final byte ALGORITHMTYPE_CBC_NOTUSE_PAN_SUPPLY_F = (byte) 0x85;

    /**
     * Not referenced by any method here; callers may pass it as an algorithm code.
     */
    public static final byte ALGORITHMTYPE_DO_NOTHING = 0x08;

    /**
     * 加密模式-直接加密
     */
    public static final byte ENCRYPT_MODE_DIRECT_ENCRYPT = 0x0F;
    /**
     * 加密模式-直接解密
     */
    public static final byte ENCRYPT_MODE__DIRECT_DECRYPT = (byte) 0xF0;
    /*
     * 算法类型：MKSK密钥模式时，选择DES算法
     */
    public static final byte DES_TYPE_DES = 0x00;
    /**
     * 算法类型：MKSK密钥模式时，选择3DES算法
     */
    public static final byte DES_TYPE_3DES = 0x01;
    /*
     * 算法类型：选择MKSK密钥模式时，使用SM4算法
     */
    public static final byte DES_TYPE_SM4 = 0x02;
    /*
     * 算法类型：选择MKSK密钥模式时，使用AES算法
     */
    public static final byte DES_TYPE_AES = 0x03;
    /*
     * 加密模式：ECB加密
     */
    public static final byte ENCRYPT_MODE_ECB_ENCRYPT = 0x02;
    /*
     * 加密模式：CBC加密
     */
    public static final byte ENCRYPT_MODE_CBC_ENCRYPT = 0x01;
    /*
     * 加密模式：ECB解密
     */
    public static final byte ENCRYPT_MODE_ECB_DECRYPT = 0x04;
    /*
     * 加密模式：CBC解密
     */
    public static final byte ENCRYPT_MODE_CBC_DECRYPT = 0x03;
    /*
     * MAC算法类型 0:MAC_X99算法 1:MAC_X919 2:ECB
     */
    public static final byte MAC_CALCULATION_MODE_MAC_X99 = 0x00;
    /**
     * Value 1; calculateMAC and calculateMACForDukpt accept only 0, 1 and 2 as the calculation
     * mode.
     */
    public static final byte MAC_CALCULATION_MODE_MAC_X919 = 0x01;
    /**
     * Value 2, the last of the three MAC modes the MAC methods accept.
     */
    public static final byte MAC_CALCULATION_MODE_ECB = 0x02;
    /*
     * 密钥类型：DES密钥
     */
    public static final byte MAC_KEY_TYPE_DES = 0x01;
    /*
     * 密钥类型：SM4密钥
     */
    public static final byte MAC_KEY_TYPE_SM4 = 0x02;
    /*
     * 密钥类型：AES密钥
     */
    public static final byte MAC_KEY_TYPE_AES = 0x03;
    /*
     * 密钥类型：DES加密密钥(MKSK)
     */
    public static final byte KEY_TYPE_DES_CIPHER_KEY = 0x01;
    /*
     * 密钥类型：DES 明文密钥类型(PLAIN KEY)
     */
    public static final byte KEY_TYPE_DES_PLAIN_KEY = 0x02;
    /*
     * 密钥类型：SM4 加密密钥类型(MKSK)
     */
    public static final byte KEY_TYPE_SM4_CIPHER_KEY = 0x03;
    /*
     * 密钥类型：SM4 明文密钥类型（PLAIN KEY）
     */
    public static final byte KEY_TYPE_SM4_PLAIN_KEY = 0x04;
    /*
     * 密钥类型：AES 加密密钥类型（MKSK）
     */
    public static final byte KEY_TYPE_AES_CIPHER_KEY = 0x05;
    /*
     * 密钥类型：AES 明文密钥类型（PLAIN KEY）
     */
    public static final byte KEY_TYPE_AES_PLAIN_KEY = 0x06;

    /**
     * Accepted as a master-key type by calculateKeyKCV and isKeyExist. It shares the value 5 with
     * KEY_TYPE_AES_CIPHER_KEY, so the meaning of 5 depends on which method receives it.
     */
    public static final byte KEY_TYPE_MASTER_KEY = 0x05;

    /**
     * Shares the value 4 with KEY_TYPE_SM4_PLAIN_KEY and is not referenced by any method here.
     */
    public static final byte KEY_TYPE_TRANSFER_KEY = 0x04;
    /*
     * 主密钥类型：SM4主密钥类型
     */
    public static final byte KEY_TYPE_SM4_MASTER_KEY = (byte) 0x15;
    /**
     * Not referenced by any method here; the SM4 master type 0x15 is the one the key checks
     * accept.
     */
    public static final byte KEY_TYPE_SM4_TRANSFER_KEY = (byte) 0x14;

    /**
     * Not referenced by any method here; the AES master type 0x25 is the one the key checks
     * accept.
     */
    public static final byte KEY_TYPE_AES_TRANSFER_KEY = (byte) 0x24;

    /**
     * Accepted by calculateKeyKCV and isKeyExist alongside KEY_TYPE_MASTER_KEY (5) and
     * KEY_TYPE_SM4_MASTER_KEY (0x15).
     */
    public static final byte KEY_TYPE_AES_MASTER_KEY = (byte) 0x25;

    /*
     * 解密主密钥的类型
     */
    public static final byte DECODE_KEY_TYPE_AES_MASTER = 0x03;

    /**
     * One of the three keyMod values the six-argument loadWorkKey accepts (0, 2, 3); it is passed
     * on as the fourth encryptBlock argument.
     */
    public static final byte DECODE_KEY_TYPE_SM4_MASTER = 0x02;

    /**
     * The six-argument loadWorkKey accepts it as keyMod, and the five-argument loadWorkKey always
     * sends it, whatever work key type is given.
     */
    public static final byte DECODE_KEY_TYPE_DES_MASTER = 0x00;

    /*
     * 密钥类型：DES密钥
     */
    public static final byte KEY_TYPE_DES_KEY = (byte) 0x06;

    /**
     * Passed by loadPlainMasterKey as the decrypting-key type; as a signed byte it is -1.
     */
    public static final byte KEK_TYPE_PLAIN_MASTER = (byte) 0xFF;

    /**
     * The only kekTyp that loadEncryptedMasterKey accepts; any other value throws before a command
     * is sent.
     */
    public static final byte DECRYPT_KEY_TYPE_MASTER_ENCRYPT_MASTER = 2;
    /*
     * 工作密钥类型:DES数据密钥
     */
    public static final byte WORK_KEY_TYPE_DATA_KEY = 1;

    /*
     * 工作密钥类型:DES PIN密钥
     */
    public static final byte WORK_KEY_TYPE_PIN_KEY = 2;

    /*
     * 工作密钥类型:MAC密钥
     */
    public static final byte WORK_KEY_TYPE_MAC_KEY = 3;

    /*
     * 工作密钥类型:SM4数据密钥
     */
    public static final byte WORK_KEY_TYPE_SM4_DATA_KEY = 17;

    /*
     * 工作密钥类型:SM4 PIN密钥
     */
    public static final byte WORK_KEY_TYPE_SM4_PIN_KEY = 18;

    /*
     * 工作密钥类型:SM4 MAC密钥
     */
    public static final byte WORK_KEY_TYPE_SM4_MAC_KEY = 19;

    /**
     * The three AES work key types (33, 34, 35) are accepted together with the DES (1-3) and SM4
     * (17-19) ones by loadWorkKey, calculateKeyKCV, isKeyExist and desEncryptByWorkKey.
     */
    public static final byte WORK_KEY_TYPE_AES_DATA_KEY = 33;
    public static final byte WORK_KEY_TYPE_AES_PIN_KEY = 34;
    public static final byte WORK_KEY_TYPE_AES_MAC_KEY = 35;
    /**
     * 要删除的密钥类型：DES
     */
    public static final byte DELETE_KEY_TYPE_DES = 0x00;
    /**
     * 要删除的密钥类型：SM4
     */
    public static final byte DELETE_KEY_TYPE_SM4 = 0x02;
    /**
     * 要删除的密钥类型：AES
     */
    public static final byte DELETE_KEY_TYPE_AES = 0x03;
    /**
     * Log tag; the log calls that pass the literal "TAG" do not use it.
     */
    private static final String TAG = Ped.class.getSimpleName();
    /**
     * Intent action for the PIN service. startPinInput also sets an explicit package, because
     * Android from version 5.0 rejects implicit intents passed to bindService.
     */
    private static final String ACTION = "com.welbera.aidlserver.PinService";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Ped self = null;
    /**
     * Set in onServiceConnected and set back to null by unBind. While it is null, cancelPinRequest
     * returns false without contacting the service.
     */
    private PinPad mPinPad = null;
    /**
     * Stored by startPinInput and used by unBind to release the binding. It is set before isBinded
     * becomes true, so unBind never reaches it while it is still null.
     */
    private Context context;
    /**
     * Narrowed to a byte when input starts, so only 0..255 pass through unchanged; for example 300
     * becomes 44.
     */
    private int mPinKeyIndex;
    /**
     * The caller's Bundle after startPinInput has added its defaults. It is sent to the service
     * and read again by the encryptPIN callback for "random" and "desType".
     */
    private Bundle param;
    /**
     * Receives every session outcome. A second startPinInput replaces it, so the first caller gets
     * no further events.
     */
    private OperationPinListener listener;
    /**
     * True from a successful bindService until unBind or disconnect. unBind checks it so
     * unbindService is called at most once per connection.
     */
    private boolean isBinded = false;
    /**
     * Kept from the last connection; only onServiceConnected uses it, to obtain the PinPad.
     */
    private DeviceServiceEngine engine;

    /**
     * Private, so getInstance is the only way to create the object.
     */
    private Ped() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances and split the
     * session state between them.
     */
    public static synchronized Ped getInstance() {
        if (self == null) {
            self = new Ped();
        }

        return self;
    }

    /**
     * 加载明文主密钥
     *
     * @param keyType  主密钥类型
     * @param mKeyIdx  主密钥区索引号
     * @param masterkey  主密钥明文
     * @param kcv  校验值
     * @return 成功返回true，否则返回false
     * @throws SDKException,PINPADException
     */
    public boolean loadPlainMasterKey(int keyType, byte mKeyIdx, String masterkey, String kcv) throws SDKException, PINPADException {
        // keyType is an int compared with byte constants, so only 2, 4 and 6 pass; for example,
        // the cipher type 1 is rejected here.
        if (keyType != KEY_TYPE_DES_PLAIN_KEY && keyType != KEY_TYPE_AES_PLAIN_KEY && keyType != KEY_TYPE_SM4_PLAIN_KEY) {
            Log.d(TAG, "loadPlainMasterKey: invalid param exception, keyType = " + keyType);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // A byte parameter cannot exceed 127, so this check rejects zero, negatives and 101..127.
        if (mKeyIdx < 1 || mKeyIdx > 100) {
            Log.d(TAG, "loadPlainMasterKey: invalid param exception, masterKeyIndex = " + mKeyIdx);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // A plain key is sent with decrypting-key type 0xFF and decrypting index 1. The 1 is there
        // so that loadMasterKey's 1..100 check on the decrypting index passes.
        return loadMasterKey(KEK_TYPE_PLAIN_MASTER, 1, keyType, mKeyIdx, masterkey, kcv);
    }

    /**
     * 下载主密钥
     *
     * @param kekTyp 解密密钥类型
     * @param kekIdx 解密密钥索引
     * @param mkeyTyp  待加载的密钥类型
     * @param mkeyIdx 待加载的密钥所存放的密钥区索引号
     * @param mKeyData 待加载的密钥密文
     * @param vdata 校验值
     * @throws SDKException  本函数可能会抛出的异常
     * @throws PINPADException
     * @return 成功返回true，否则返回false
     */
    public boolean loadEncryptedMasterKey(byte kekTyp, int kekIdx, int mkeyTyp, byte mkeyIdx, String mKeyData, String vdata) throws SDKException, PINPADException {
        // Only type 2 is accepted, so every encrypted master key load goes through the one
        // decrypting-key type this class knows.
        if (kekTyp != DECRYPT_KEY_TYPE_MASTER_ENCRYPT_MASTER) {
            Log.d(TAG, "loadEncryptedMasterKey: invalid param exception, decryptKeyType = " + kekTyp);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // kekIdx is an int but is cast to a byte in loadMasterKey. The 1..100 range keeps that
        // cast lossless, whereas 300 would otherwise become 44.
        if (kekIdx < 1 || kekIdx > 100) {
            Log.d(TAG, "loadEncryptedMasterKey: invalid param exception, decryptKeyIndex = " + kekIdx);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Only the cipher types 1, 3 and 5 pass; the plain types 2, 4 and 6 belong to
        // loadPlainMasterKey.
        if (mkeyTyp != KEY_TYPE_DES_CIPHER_KEY && mkeyTyp != KEY_TYPE_SM4_CIPHER_KEY && mkeyTyp != KEY_TYPE_AES_CIPHER_KEY) {
            Log.d(TAG, "loadEncryptedMasterKey: invalid param exception, masterKeyType = " + mkeyTyp);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // loadMasterKey checks this range again, so both public paths reach encryptBlock only with
        // an index in 1..100.
        if (mkeyIdx < 1 || mkeyIdx > 100) {
            Log.d(TAG, "loadEncryptedMasterKey: invalid param exception, masterKeyIndex = " + mkeyIdx);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        return loadMasterKey(kekTyp, kekIdx, mkeyTyp, mkeyIdx, mKeyData, vdata);
    }

    /**
     * Shared by loadPlainMasterKey and loadEncryptedMasterKey. It sends one encryptBlock command
     * and reports success from the length of the reply.
     */
    private boolean loadMasterKey(byte decryptKeyType, int decryptKeyIndex, int masterKeyType, byte masterKeyIndex, String masterKey, String kcv)
            throws SDKException, PINPADException {
        byte[] resultData;

        // Checked again here so that neither public entry point can skip the range check.
        if (masterKeyIndex < 1 || masterKeyIndex > 100) {
            Log.d(TAG, "loadMasterKey: invalid param exception, masterKeyIndex = " + masterKeyIndex);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Also covers the fixed decrypting index 1 used for plain keys.
        if (decryptKeyIndex < 1 || decryptKeyIndex > 100) {
            Log.d(TAG, "loadMasterKey: invalid param exception, decryptKeyIndex = " + decryptKeyIndex);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // TextUtils.isEmpty is true for both null and "", so either one sends null check data
        // instead of converting an empty string.
        byte[] kcvData = null;
        if (!TextUtils.isEmpty(kcv)) {
            kcvData = StringUtil.hexStr2Bytes(kcv);
        }

        byte[] keyData = StringUtil.hexStr2Bytes(masterKey);
        // The argument order is decrypting type, decrypting index, target index, target type, key
        // bytes, check value, which differs from the order of this method's parameters.
        resultData = PinpadKeyCommand.getInstance()
                .encryptBlock(decryptKeyType, (byte) decryptKeyIndex, masterKeyIndex, (byte) masterKeyType, keyData, kcvData);
        // Any reply shorter than 8 bytes counts as failure. A null or 4-byte reply returns false,
        // while a reply of 8 bytes or more returns true.
        return resultData == null || resultData.length < 8 ? false : true;
    }

    /**
     * 加载工作密钥（由DES主密钥解密）
     *
     * @param masterIndex 主密钥索引
     * @param workKeyType 工作密钥类型
     * @param workIndex 工作密钥索引
     * @param keyDatas 工作密钥密文
     * @param checkValue 校验值
     * @return 成功返回true，否则返回false
     * @throws SDKException,PINPADException
     */
    public boolean loadWorkKey(byte masterIndex, byte workKeyType, byte workIndex,
                               String keyDatas, String checkValue) throws SDKException, PINPADException {

        // This overload always sends DECODE_KEY_TYPE_DES_MASTER as the decrypting type. SM4 and
        // AES work key types pass its checks but still travel with the DES decrypting type.
        if (masterIndex < 1 || masterIndex > 100) {
            Log.d(TAG, "loadWorkKey: invalid param exception, masterKeyIndex = " + masterIndex);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Nine work key types are accepted: 1-3, 17-19 and 33-35. A master type such as 5 is
        // rejected.
        if (workKeyType != WORK_KEY_TYPE_DATA_KEY && workKeyType != WORK_KEY_TYPE_PIN_KEY && workKeyType != WORK_KEY_TYPE_MAC_KEY &&
                workKeyType != WORK_KEY_TYPE_SM4_DATA_KEY && workKeyType != WORK_KEY_TYPE_SM4_PIN_KEY && workKeyType != WORK_KEY_TYPE_SM4_MAC_KEY
                && workKeyType != WORK_KEY_TYPE_AES_DATA_KEY && workKeyType != WORK_KEY_TYPE_AES_PIN_KEY
                && workKeyType != WORK_KEY_TYPE_AES_MAC_KEY) {
            Log.d(TAG, "loadWorkKey: invalid param exception, workKeyType = " + workKeyType);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Like the master index, this must be 1..100; 0 and negative bytes are rejected.
        if (workIndex < 1 || workIndex > 100) {
            Log.d(TAG, "loadWorkKey: invalid param exception, workKeyIndex = " + workIndex);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Only null maps to null here. An empty string still goes to hexStr2Bytes, unlike
        // loadMasterKey, which treats "" like null.
        byte[] checkValueData = null;
        if (checkValue != null) {
            checkValueData = StringUtil.hexStr2Bytes(checkValue);
        }
        // The work key type goes first, then the master index, the work index, the decrypting
        // type, the key bytes and the check value.
        byte[] resultData = PinpadKeyCommand.getInstance()
                .encryptBlock(workKeyType, masterIndex, workIndex, DECODE_KEY_TYPE_DES_MASTER, StringUtil.hexStr2Bytes(keyDatas),
                        checkValueData);
        // Same rule as loadMasterKey: null or fewer than 8 reply bytes means false.
        return resultData == null || resultData.length < 8 ? false : true;

    }

    /**
     * 下载工作密钥
     *
     * @param keyMod 解密主密钥的类型
     * @param mkey_idx 解密主密钥的索引
     * @param wkey_Type  要加载的密钥类型
     * @param Wkey_idx  要加载的密钥索引
     * @param keyDatas  要加载的密钥密文
     * @param kcv  校验值
     * @throws SDKException,PINPADException
     * @return 成功返回true，否则返回false
     */
    public boolean loadWorkKey(byte keyMod, byte mkey_idx, byte wkey_Type, byte Wkey_idx, String keyDatas, String kcv)
            throws SDKException, PINPADException {
        // keyMod must be 0, 2 or 3 and is sent as the decrypting type, which lets SM4 and AES
        // masters decrypt work keys.
        if (keyMod != DECODE_KEY_TYPE_DES_MASTER && keyMod != DECODE_KEY_TYPE_AES_MASTER && keyMod != DECODE_KEY_TYPE_SM4_MASTER) {
            Log.d(TAG, "loadWorkKey: invalid param exception, masterKeyType = " + keyMod);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Index of the decrypting master key, checked to 1..100 before the command is built.
        if (mkey_idx < 1 || mkey_idx > 100) {
            Log.d(TAG, "loadWorkKey: invalid param exception, masterKeyIndex = " + mkey_idx);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Same nine work key types as the five-argument loadWorkKey.
        if (wkey_Type != WORK_KEY_TYPE_DATA_KEY && wkey_Type != WORK_KEY_TYPE_PIN_KEY && wkey_Type != WORK_KEY_TYPE_MAC_KEY &&
                wkey_Type != WORK_KEY_TYPE_SM4_DATA_KEY && wkey_Type != WORK_KEY_TYPE_SM4_PIN_KEY && wkey_Type != WORK_KEY_TYPE_SM4_MAC_KEY
                && wkey_Type != WORK_KEY_TYPE_AES_DATA_KEY && wkey_Type != WORK_KEY_TYPE_AES_PIN_KEY
                && wkey_Type != WORK_KEY_TYPE_AES_MAC_KEY) {
            Log.d(TAG, "loadWorkKey: invalid param exception, workKeyType = " + wkey_Type);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // The stored work key's slot, in the same 1..100 range as every other key index here.
        if (Wkey_idx < 1 || Wkey_idx > 100) {
            Log.d(TAG, "loadWorkKey: invalid param exception, workKeyIndex = " + Wkey_idx);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Only null is skipped; an empty string is still converted.
        byte[] kcvData = null;
        if (kcv != null) {
            kcvData = StringUtil.hexStr2Bytes(kcv);
        }
        byte[] resultData;
        // keyMod goes in the fourth argument, where the five-argument loadWorkKey fixes DES.
        resultData = PinpadKeyCommand.getInstance().encryptBlock(wkey_Type, mkey_idx, Wkey_idx, keyMod, StringUtil.hexStr2Bytes(keyDatas),
                kcvData);
        // Success requires a reply of at least 8 bytes.
        return resultData == null || resultData.length < 8 ? false : true;
    }

    /**
     * 读取KCV
     *
     * @param keyType 待读取的密钥类型
     * @param keyIdx 待读取的密钥索引
     * @throws SDKException,PINPADException
     * @return 密钥KCV
     */
    public byte[] calculateKeyKCV(byte keyType, byte keyIdx) throws SDKException, PINPADException {
        // Accepts the three master types (5, 0x15, 0x25) and the nine work types. The same list
        // guards isKeyExist.
        if (keyType != KEY_TYPE_MASTER_KEY && keyType != KEY_TYPE_SM4_MASTER_KEY && keyType != KEY_TYPE_AES_MASTER_KEY &&
                keyType != WORK_KEY_TYPE_DATA_KEY && keyType != WORK_KEY_TYPE_PIN_KEY && keyType != WORK_KEY_TYPE_MAC_KEY
                && keyType != WORK_KEY_TYPE_SM4_DATA_KEY && keyType != WORK_KEY_TYPE_SM4_PIN_KEY && keyType != WORK_KEY_TYPE_SM4_MAC_KEY
                && keyType != WORK_KEY_TYPE_AES_DATA_KEY && keyType != WORK_KEY_TYPE_AES_PIN_KEY && keyType != WORK_KEY_TYPE_AES_MAC_KEY) {
            Log.d(TAG, "calculateKeyKCV: invalid param exception, keyType = " + keyType);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // The range is 1..100 for both master and work keys.
        if (keyIdx < 1 || keyIdx > 100) {
            Log.d(TAG, "calculateKeyKCV: invalid param exception, keyIdx = " + keyIdx);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // readKeyInfo takes the index first and the type second, the reverse of this method's
        // parameters. Its array is returned unchanged.
        byte[] keykcv = PinpadKeyCommand.getInstance().readKeyInfo(keyIdx, keyType);
        return keykcv;
    }

    /**
     * 计算MAC
     *
     * @param mkey_Type 密钥类型
     * @param keyIdx 密钥索引
     * @param algMode  算法
     * @param data 输入数据
     * @param checkData 检测数据
     * @throws SDKException,PINPADException
     * @return result 结果
     */
    public MACResult calculateMAC(byte mkey_Type, byte keyIdx, byte algMode, String data, byte[] checkData)
            throws SDKException, PINPADException {
        // INPUT_PIN_TYPE_DUKPT_DES equals MAC_KEY_TYPE_DES (both 1), so the accepted set is 0, 1,
        // 2 and 3.
        if (mkey_Type != MAC_KEY_TYPE_DES && mkey_Type != MAC_KEY_TYPE_SM4 && mkey_Type != MAC_KEY_TYPE_AES &&
                mkey_Type != INPUT_PIN_TYPE_DUKPT_DES && mkey_Type != INPUT_PIN_TYPE_MKSK_DES) {
            Log.d(TAG, "calculateMAC: invalid param exception, macKeyType = " + mkey_Type);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // MKSK MAC keys use indexes 1..100; the DUKPT variant allows only 1..5.
        if (keyIdx < 1 || keyIdx > 100) {
            Log.d(TAG, "calculateMAC: invalid param exception, macKeyIndex = " + keyIdx);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Only X99 (0), X919 (1) and ECB (2) are accepted.
        if (algMode != MAC_CALCULATION_MODE_MAC_X99 && algMode != MAC_CALCULATION_MODE_MAC_X919 &&
                algMode != MAC_CALCULATION_MODE_ECB) {
            Log.d(TAG, "calculateMAC: invalid param exception, calMode = " + algMode);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // The third argument is always INPUT_PIN_TYPE_MKSK_DES and the fifth always 3. data is a
        // hex string converted to bytes, and checkData is passed through unchanged.
        return PinpadKeyCommand.getInstance()
                .calculateMac(mkey_Type, keyIdx, INPUT_PIN_TYPE_MKSK_DES, algMode, (byte) 3, StringUtil.hexStr2Bytes(data), checkData);
    }

    /**
     * 计算MAC(dukpt)
     *
     * @param mkey_Type 密钥类型
     * @param keyIdx 密钥索引
     * @param algMode  算法
     * @param data 输入数据
     * @param checkData 检测数据
     * @throws SDKException,PINPADException
     * @return result 结果
     */
    public MACResult calculateMACForDukpt(byte mkey_Type, byte keyIdx, byte algMode, String data, byte[] checkData)
            throws SDKException, PINPADException {
        // Only type 0 or 1 is accepted here, narrower than calculateMAC.
        if (mkey_Type != INPUT_PIN_TYPE_MKSK_DES && mkey_Type != INPUT_PIN_TYPE_DUKPT_DES) {
            Log.d(TAG, "calculateMACForDukpt: invalid param exception, macKeyType = " + mkey_Type);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // DUKPT indexes are limited to 1..5; index 6, valid in calculateMAC, throws here.
        if (keyIdx < 1 || keyIdx > 5) {
            Log.d(TAG, "calculateMACForDukpt: invalid param exception, macKeyIndex = " + keyIdx);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Same three calculation modes as calculateMAC.
        if (algMode != MAC_CALCULATION_MODE_MAC_X99 && algMode != MAC_CALCULATION_MODE_MAC_X919 &&
                algMode != MAC_CALCULATION_MODE_ECB) {
            Log.d(TAG, "calculateMACForDukpt: invalid param exception, calMode = " + algMode);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Differs from calculateMAC only in the third argument, which is INPUT_PIN_TYPE_DUKPT_DES
        // instead of the MKSK type.
        return PinpadKeyCommand.getInstance()
                .calculateMac(mkey_Type, keyIdx, INPUT_PIN_TYPE_DUKPT_DES, algMode, (byte) 3, StringUtil.hexStr2Bytes(data),
                        checkData);
    }

    /**
     * pin加密
     *
     * @param mkey_idx 密钥索引
     * @param pkeyType 密钥类型
     * @param uiPanFlag 默认为0
     * @param cardNo 卡号
     * @param pinData 密码数据
     * @param checkData 检测数据
     * @throws SDKException,PINPADException
     * @return encryptData 加密数据
     */
    public String encryptPIN(int mkey_idx, int pkeyType, int uiPanFlag, byte[] cardNo, String pinData, byte[] checkData, byte alg)
            throws SDKException, PINPADException {
        // No range or type checks are made here. The ints are cast to bytes, so pkeyType 256
        // becomes 0.
        Log.d("TAG", "pinKeyIndex:" + mkey_idx + "  keysType:" + pkeyType + "  panFlag:"+uiPanFlag+"   desType:"+alg);
        // queryCardInfo returns an array, and only its first element is returned; encryptPin below
        // returns the whole array.
        String[] encryptData = PinpadKeyCommand.getInstance()
                .queryCardInfo((byte) mkey_idx, (byte) pkeyType, (byte) uiPanFlag, cardNo, pinData, checkData, alg);
        return encryptData[0];
    }

    /**
     * Uses DES_TYPE_3DES as the algorithm when the caller gives none.
     */
    public String encryptPIN(int mkey_idx, int pkeyType, int uiPanFlag, byte[] cardNo, String pinData, byte[] checkData)
            throws SDKException, PINPADException {
        // The ints are narrowed to bytes before the seven-argument overload casts them again, so,
        // for example, 257 arrives as 1.
        return encryptPIN((byte) mkey_idx, (byte) pkeyType, (byte) uiPanFlag, cardNo, pinData, checkData, DES_TYPE_3DES);
    }

    /**
     * Passes null check data and, through the six-argument overload, the 3DES algorithm.
     */
    public String encryptPIN(int mkey_idx, int pkeyType, int uiPanFlag, byte[] cardNo, String pinData) throws SDKException, PINPADException {
        return encryptPIN((byte) mkey_idx, (byte) pkeyType, (byte) uiPanFlag, cardNo, pinData, null);
    }

    /**
     * Same call as the seven-argument encryptPIN, but returns every element of the result array
     * instead of only the first.
     */
    public String[] encryptPin(int mkey_idx, int pkeyType, int uiPanFlag, byte[] cardNo, String pinData, byte[] checkData, byte alg)
            throws SDKException, PINPADException {
        Log.d("TAG", "pinKeyIndex:" + mkey_idx + "  keysType:" + pkeyType + "  panFlag:"+uiPanFlag+"   desType:"+alg);
        return PinpadKeyCommand.getInstance()
                .queryCardInfo((byte) mkey_idx, (byte) pkeyType, (byte) uiPanFlag, cardNo, pinData, checkData, alg);
    }

    /**
     * 删除密钥
     *
     * @param defaultKeyIdx 密钥索引
     * @param defaultKeyMode 密钥类型
     * @throws PINPADException SDKException
     * @return 成功返回true，否则返回false
     */
    public boolean deleteMasterKey(byte defaultKeyIdx, byte defaultKeyMode) throws PINPADException, SDKException {
        // Index 1..100, as for every other MKSK key operation here.
        if (defaultKeyIdx < 1 || defaultKeyIdx > 100) {
            Log.d(TAG, "deleteMasterKey: invalid param exception, keyIdx = " + defaultKeyIdx);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Only 0, 2 and 3 are accepted; the value 1 is rejected.
        if (defaultKeyMode != DELETE_KEY_TYPE_DES && defaultKeyMode != DELETE_KEY_TYPE_SM4 && defaultKeyMode != DELETE_KEY_TYPE_AES) {
            Log.d(TAG, "deleteMasterKey: invalid param exception, keyType = " + defaultKeyMode);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Returns whatever boolean verifyKeyPair gives for this index and mode.
        return PinpadKeyCommand.getInstance().verifyKeyPair(defaultKeyIdx, defaultKeyMode);
    }

    /**
     * 密钥区清零
     *
     * @throws SDKException
     * @return  成功返回true，否则返回false
     */
    public boolean formatKeyArea() throws SDKException {
        // Takes no arguments and makes no checks; the result of activateDevice is returned
        // directly.
        Log.d(TAG, "formatKeyArea: clean pinpad key data !");
        return PinpadKeyCommand.getInstance().activateDevice();
    }

    /**
     * 生成长度为len的随机数
     *
     * @param len 随机数的长度
     * @throws SDKException
     * @return 随机数
     */
    public byte[] getRandom(byte len) throws SDKException {
        Log.d(TAG, "getRandom: byte length = " + len);
        // The mask reads the byte as unsigned, so (byte) 0x80 asks for 128 bytes rather than -128.
        return PinpadKeyCommand.getInstance().getParameter(len & 0xFF);
    }

    /**
     * The int is passed on unchecked; a negative value is not masked as it is in the byte
     * overload.
     */
    public byte[] getRandom(int len) throws SDKException {
        Log.d(TAG, "getRandom: int length = " + len);
        return PinpadKeyCommand.getInstance().getParameter(len);
    }

    /**
     * 判断密钥是否存在
     *
     * @param startPosX 传入密钥的类型
     * @param startPosY  输入密钥的索引
     * @throws SDKException
     * @return 成功返回true，否则返回false
     */
    public boolean isKeyExist(byte startPosX, byte startPosY) throws SDKException {
        // Uses the same twelve accepted types as calculateKeyKCV. A bad type throws, while a
        // failed check below only returns false.
        if (startPosX != KEY_TYPE_MASTER_KEY && startPosX != KEY_TYPE_SM4_MASTER_KEY && startPosX != KEY_TYPE_AES_MASTER_KEY &&
                startPosX != WORK_KEY_TYPE_DATA_KEY && startPosX != WORK_KEY_TYPE_PIN_KEY && startPosX != WORK_KEY_TYPE_MAC_KEY
                && startPosX != WORK_KEY_TYPE_SM4_DATA_KEY && startPosX != WORK_KEY_TYPE_SM4_PIN_KEY && startPosX != WORK_KEY_TYPE_SM4_MAC_KEY
                && startPosX != WORK_KEY_TYPE_AES_DATA_KEY && startPosX != WORK_KEY_TYPE_AES_PIN_KEY && startPosX != WORK_KEY_TYPE_AES_MAC_KEY) {

            Log.d(TAG, "isKeyExist: invalid param exception, keyType = " + startPosX);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // The index must be 1..100; any other value throws before the pad is asked.
        if (startPosY < 1 || startPosY > 100) {
            Log.d(TAG, "isKeyExist:  keyId = " + startPosY);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Exceptions from the check are printed and turned into false, so false means either that
        // the key is absent or that the check itself failed.
        try {
            return PinpadKeyCommand.getInstance().checkKeyValid(startPosY, startPosX);
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (PINPADException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 键盘的指令通道
     *
     * @param keyType  键盘子设备类型
     * @param order 命令码
     * @param data 数据
     * @throws SDKException
     * @return 键盘返回数据 byte[]
     */
    public byte[] touchScreenPinpad(byte keyType, int order, byte[] data) throws SDKException, PINPADException {
        // order is cast to a byte, so only its low 8 bits are sent; 0x1A5 becomes 0xA5.
        return PinpadKeyCommand.getInstance().exchangeData(keyType, (byte) order, data);
    }

    /**
     * 占用键盘
     *
     * @param enterPasswd  键盘通信密码
     * @param Timeout 超时时间
     * @param flag  标志
     * @throws SDKException
     * @return 成功返回true，否则返回false
     */
    public boolean takeoverTouchScreen(byte[] enterPasswd, int Timeout, byte flag) throws SDKException {
        // The first argument 0 selects takeover. Timeout is cast to a byte, so 60 is sent
        // unchanged but 300 becomes 44.
        return PinpadKeyCommand.getInstance().writeKeyData((byte) 0, enterPasswd, (byte) Timeout, flag);
    }

    /**
     * 释放键盘
     *
     * @throws SDKException
     * @return 成功返回true，否则返回false
     */
    public boolean releaseTouchScreen() throws SDKException {
        // The first argument 1 selects release, with no password, a zero timeout and flag 0xFF.
        return PinpadKeyCommand.getInstance().writeKeyData((byte) 1, null, (byte) 0, (byte) 0xff);
    }

    /**
     * 打开/关闭键盘中断输密码功能
     *
     * @param switchPad 0-关闭中断 1- 打开中断
     * @throws SDKException
     * @return 成功返回true，否则返回false
     */
    public boolean switchInterruptTouchScreen(int switchPad) throws SDKException {
        // switchPad is cast to a byte; values other than 0 and 1 are sent as they are, without
        // checks.
        return PinpadKeyCommand.getInstance().setSwitch((byte) switchPad);
    }

    /**
     * 获取键盘状态信息
     *
     * @throws SDKException
     * @return 键盘状态信息
     */
    public byte[] getTouchScreenState() throws SDKException {
        // Returns getTerminalInfo's bytes unchanged.
        return PinpadKeyCommand.getInstance().getTerminalInfo();
    }

    /**
     * Encrypts or decrypts inData with a stored work key after checking index, key type, mode and
     * algorithm, then returns the pad's reply.
     */
    public byte[] desEncryptByWorkKey(byte keyIdx, byte keyType, byte firstParam, byte secondParam, byte[] inData, byte[] outData)
            throws SDKException, PINPADException {
        if (keyIdx < 1 || keyIdx > 100) {
            Log.d(TAG, "desEncryptByWorkKey:  mKeyIdx = " + keyIdx);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        if (keyType != WORK_KEY_TYPE_DATA_KEY && keyType != WORK_KEY_TYPE_PIN_KEY && keyType != WORK_KEY_TYPE_MAC_KEY &&
                keyType != WORK_KEY_TYPE_SM4_DATA_KEY && keyType != WORK_KEY_TYPE_SM4_PIN_KEY && keyType != WORK_KEY_TYPE_SM4_MAC_KEY
                && keyType != WORK_KEY_TYPE_AES_DATA_KEY && keyType != WORK_KEY_TYPE_AES_PIN_KEY && keyType != WORK_KEY_TYPE_AES_MAC_KEY) {
            Log.d(TAG, "desEncryptByWorkKey: invalid param exception, keyType = " + keyType);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Only the four ECB/CBC modes (1 to 4) pass; ENCRYPT_MODE_DIRECT_ENCRYPT and
        // ENCRYPT_MODE__DIRECT_DECRYPT are rejected.
        if (firstParam != ENCRYPT_MODE_CBC_ENCRYPT && firstParam != ENCRYPT_MODE_ECB_ENCRYPT && firstParam != ENCRYPT_MODE_CBC_DECRYPT &&
                firstParam != ENCRYPT_MODE_ECB_DECRYPT) {
            Log.d(TAG, "desEncryptByWorkKey: invalid param exception, encryptMode = " + firstParam);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Algorithm values 0 to 3 (DES, 3DES, SM4, AES) are accepted.
        if (secondParam != DES_TYPE_DES && secondParam != DES_TYPE_3DES && secondParam != DES_TYPE_SM4 && secondParam != DES_TYPE_AES) {
            Log.d(TAG, "desEncryptByWorkKey: invalid param exception, desType = " + secondParam);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // A leading 0 and a trailing null are always added around the caller's values.
        return PinpadKeyCommand.getInstance()
                .loadKeyWithCheck((byte) 0, keyIdx, keyType, firstParam, secondParam, inData, outData,
                        null);
    }

    public void startPinInput(Context context, int keyIndex, Bundle data, OperationPinListener listener) throws SDKException {
        // A null Bundle throws before any session state is touched, so an earlier session's fields
        // stay as they were.
        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // "encrypted" follows "isOnline" when the caller set it and is true otherwise, so an
        // absent "isOnline" requests an encrypted PIN block.
        if (data.containsKey("isOnline")) {
            data.putBoolean("encrypted", data.getBoolean("isOnline"));
        } else {
            data.putBoolean("encrypted", true);
        }

        if (!data.containsKey("pinAlgMode")) {
            // Defaults are ALGORITHMTYPE_USE_PAN_SUPPLY_F (3) and INPUT_PIN_TYPE_MKSK_DES (0). They are
            // stored as int, so a caller overriding them must also use putInt.
            data.putInt("pinAlgMode", ALGORITHMTYPE_USE_PAN_SUPPLY_F);
        }
        // Set only when absent, so a caller's own int "keysType" is kept.
        if (!data.containsKey("keysType")) {
            data.putInt("keysType", INPUT_PIN_TYPE_MKSK_DES);
        }

        // Overwrites the state of any previous session; the connection callbacks and the
        // encryptPIN callback read these fields later.
        this.context = context;
        this.mPinKeyIndex = keyIndex;
        this.param = data;
        this.listener = listener;
        Intent i = new Intent(ACTION);
        // The explicit package makes the intent eligible for bindService and ties it to a single
        // service package.
        i.setPackage("com.welbera.pinservice");

        // Set before binding, as the connection callback may come before bindService returns. If
        // this returns false, no connection callback follows, so the listener gets onCancel here.
        isBinded = true;
        // BIND_AUTO_CREATE starts the service if it is not running. The result only says whether a
        // binding was requested, not whether it connected.
        boolean bindRes = context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d("TAG", "startPinInput: bindRes = " + bindRes);
        if (!bindRes) {
            isBinded = false;
            listener.onCancel();
        }
    }

    /**
     * Returns false while no PinPad is connected, either before connection or after unBind. A
     * RemoteException from the service reaches the caller.
     */
    public boolean cancelPinRequest() throws RemoteException {
        Log.d(TAG, "cancelPinRequest by Ped...");
        if (mPinPad != null) {
            return mPinPad.cancelPinRequest();
        } else {
            return false;
        }
    }

    /**
     * Android delivers these callbacks on the main thread, after startPinInput has stored the
     * session fields they read.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the binder into the engine interface; a service in another process gets a
            // proxy here.
            engine = DeviceServiceEngine.Stub.asInterface(service);
            Log.d(TAG, "onServiceConnected: DeviceServiceEngine >> " + engine);

            try {
                // If this call fails, the binding is released and the listener gets onCancel.
                mPinPad = engine.getPinPad();
            } catch (RemoteException e) {
                e.printStackTrace();
                unBind();
                listener.onCancel();
                return;
            }
            Log.d(TAG, "onServiceConnected: mPinPad >> " + mPinPad);
            // Already set by startPinInput before binding, so an unBind issued before this point
            // releases the binding.
            isBinded = true;
            // Input starts on each connection; the binding is released on disconnect, so a
            // restarted service does not start it again.
            inputOnlinePin();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A binding still held is released on disconnect, and the listener gets onCancel.
            if (isBinded) {
                unBind();
                // unBind runs first, so when onCancel runs mPinPad is already null and isBinded
                // false, and a new startPinInput from the listener starts from cleared state.
                listener.onCancel();
            }
        }
    };

    /**
     * Sends the stored key index and Bundle to the service together with two callback objects, one
     * relaying input events and one serving the service's requests.
     */
    private void inputOnlinePin() {
        Log.d(TAG, "inputOnlinePin by Ped...");
        try {
            // mPinKeyIndex is narrowed to a byte here; an index above 255 wraps.
            mPinPad.inputOnlinePin((byte) mPinKeyIndex, param, new PinPadInputListener.Stub() {


                @Override
                public void onInput(int key, int len) {
                    // Key presses only report progress, so the binding stays open and input
                    // continues.
                    listener.onInput(key, len);
                }

                @Override
                public void onError(int errorCode) {
                    // Error, confirm and cancel end the session, so each unbinds before the caller
                    // is told.
                    unBind();
                    listener.onError(errorCode);
                }

                @Override
                public void onConfirm(byte[] pinBlock, boolean isNonPinInput) {
                    // pinBlock and isNonPinInput are passed to the caller unchanged after the
                    // binding is released.
                    unBind();
                    listener.onConfirm(pinBlock, isNonPinInput);
                }

                @Override
                public void onCancel() {
                    // The binding is released first, the same order as in onError and onConfirm.
                    unBind();
                    listener.onCancel();
                }
            }, new PinServiceListener.Stub() {


                @Override
                public boolean takeoverTouchScreen(byte[] enterPasswd, int Timeout, byte flag) {
                    try {
                        // Runs on the shared instance. A failure is printed and returned as false
                        // instead of passing an exception back to the service.
                        return Ped.getInstance().takeoverTouchScreen(enterPasswd, Timeout, flag);
                    } catch (SDKException e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                public boolean releaseTouchScreen() throws RemoteException {
                    try {
                        // Same handling as takeoverTouchScreen: an SDKException becomes false.
                        return Ped.getInstance().releaseTouchScreen();
                    } catch (SDKException e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                public byte[] getTouchScreenState() throws RemoteException {
                    try {
                        // An SDKException is printed and the service receives null instead of the
                        // state bytes.
                        return Ped.getInstance().getTouchScreenState();
                    } catch (SDKException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public String encryptPIN(int key1, int key2, int key3, byte[] ucCardNo, String pinText) {

                    try {
                        // The random and desType of the caller's Bundle (3DES when absent) go with the PIN.
                        return Ped.getInstance().encryptPIN(key1, key2, key3, ucCardNo, pinText,
                                param.getByteArray("random"), (byte) param.getInt("desType", DES_TYPE_3DES));
                    } catch (SDKException | PINPADException e) {
                        // Any failure becomes null, which the service receives instead of an
                        // encrypted PIN.
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (RemoteException e) {
            // A failed start of input releases the binding and reports a cancel, the same as a
            // failed PinPad fetch.
            e.printStackTrace();
            unBind();
            listener.onCancel();
        }
    }

    /**
     * Can be called any number of times; the isBinded guard makes every call after the first do
     * nothing until the next bind.
     */
    public void unBind() {
        if (isBinded) {
            Log.e(TAG, "unBind PIN Service by PED");
            // Uses the context stored by startPinInput, which is always set before isBinded
            // becomes true.
            context.unbindService(serviceConnection);
            // Cleared so that cancelPinRequest returns false once the session is over.
            mPinPad = null;
            isBinded = false;
        }
    }
}
