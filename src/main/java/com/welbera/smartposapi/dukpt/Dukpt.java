package com.welbera.smartposapi.dukpt;

import com.welbera.command.key.PinpadKeyCommand;
import com.welbera.data.bean.EncryptDataResult;
import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.utils.StringUtil;

public class Dukpt {
    private static Dukpt instance = null;

    /**
     * Creates the instance on first use.
     */
    public static synchronized Dukpt getInstance() {
        if (null == instance) {
            instance = new Dukpt();
        }
        return instance;
    }

    /**
     * <br>
     * 功能：加载DUKPT密钥<br>
     * 参数：<br>
     *
     * @param index    密钥索引
     * @param keyData  从装置送入的明文密钥数据，长度一般为16字节，双倍长密钥为16字节
     * @param ksn      从装置送入的明文初始KSN
     * @param checkSum 8字节（8个字符）
     * @return ksn
     * @throws SDKException,PINPADException
     *                                     <br>
     */
    public byte[] loadPlainDukptKey(byte index, byte[] keyData, byte[] ksn, byte[] checkSum)
            throws SDKException, PINPADException {
        // Only key indexes 1 to 5 are accepted. Anything else throws SDK_CMD_ERROR_PARAM before
        // any device command is sent, and every method in this class repeats this check.
        if (index < 1 || index > 5) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // The first argument is always 0xff. The returned bytes are handed back to the caller as
        // the KSN.
        return PinpadKeyCommand.getInstance().signData((byte) 0xff, index, keyData, ksn, checkSum);
    }

    /**
     * <br>
     * 功能：销毁DUKPT密钥<br>
     * 参数：<br>
     *
     * @param index 密钥索引
     * @throws SDKException,PINPADException
     *                                      <br>
     */
    public void deleteDukptKey(byte index)
            throws SDKException, PINPADException {
        if (index < 1 || index > 5) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        PinpadKeyCommand.getInstance().deleteKey(index);
    }

    /**
     * <br>
     * 功能：读取当前的KSN<br>
     * 参数：<br>
     *
     * @param keyIndex 密钥索引
     * @return ksn
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] getCurrentKsn(byte keyIndex)
            throws SDKException, PINPADException {
        if (keyIndex < 1 || keyIndex > 5) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        return PinpadKeyCommand.getInstance().readKeyValue(keyIndex);
    }

    /**
     * <br>
     * 功能：判断DUKPT密钥索引是否有密钥<br>
     * 参数：<br>
     *
     * @param keyIndex 密钥索引
     * @return boolean
     * @throws SDKException
     */
    public boolean isDukptKeyExisted(byte keyIndex)
            throws SDKException {
        if (keyIndex < 1 || keyIndex > 5) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        return PinpadKeyCommand.getInstance().isKeyPresent(keyIndex);
    }

    /**
     * <br>
     * 功能: 增加KSN
     * : <br>
     *
     * @param keyIndex 密钥索引
     * @return 结果数据
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] increaseKSN(byte keyIndex)
            throws SDKException, PINPADException {
        if (keyIndex < 1 || keyIndex > 5) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        return PinpadKeyCommand.getInstance().readKeyChecksum(keyIndex);
    }

    /**
     * <br>
     * 功能：DUKPT加解密操作
     * 参数：<br>
     *
     * @param keyIndex   密钥索引
     * @param encryMode  0:加密， 1:解密
     * @param encryType  1:DUKPT MAC模式, 2:DUKPT加解密模式
     * @param encryKey   密钥， 长度一般支持为16字节
     * @param encryValue 数据
     * @return 结果数据及当前KSN（十六进制字符串）
     * @throws SDKException
     * @throws PINPADException
     */
    public EncryptDataResult encryptData(byte keyIndex, byte encryMode, byte encryType, byte[] encryKey, byte[] encryValue)
            throws SDKException, PINPADException {
        if (keyIndex < 1 || keyIndex > 5) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Mode must be 0 (encrypt) or 1 (decrypt), and type must be 1 (MAC) or 2 (data
        // encryption). Other values throw SDK_CMD_ERROR_PARAM.
        if (encryMode != 0 && encryMode != 1) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        if (encryType != 1 && encryType != 2) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // The last argument is null. The returned bytes become the hex result string.
        byte[] res = PinpadKeyCommand.getInstance().loadKeyWithCheck((byte) 0x01, keyIndex,
                (byte) 0x01, encryType, encryMode, encryKey, encryValue, null);
        // The KSN is read by a second device command after the operation, so it reflects the
        // device state once this operation has run. That read can throw on its own even when the
        // operation succeeded.
        EncryptDataResult encryptDataResult = new EncryptDataResult(StringUtil.byte2HexStr(res),
                StringUtil.byte2HexStr(getCurrentKsn(keyIndex)));
        return encryptDataResult;
    }

}
