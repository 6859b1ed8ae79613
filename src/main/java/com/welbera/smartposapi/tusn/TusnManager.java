/*
 * Drives the terminal's serial-number key store through SerialNumberOperation, and every call that
 * takes a manufacturer id passes the one fixed constant. getTusnInfo parses the raw query reply
 * into a TusnInfo using the length-prefixed field reader inherited from CommandCodec. The key-load
 * and info-set calls require the privileged-API permission through the DeviceMaster context and
 * return false without it. Encryption and key-existence queries go straight through.
 */
package com.welbera.smartposapi.tusn;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.welbera.command.CommandCodec;
import com.welbera.command.serial.SerialNumberOperation;
import com.welbera.data.bean.TusnInfo;
import com.welbera.exception.SDKException;
import com.welbera.smartposapi.DeviceMaster;
import com.welbera.utils.StringUtil;

public class TusnManager extends CommandCodec {
    /**
     * Algorithm codes are passed to the device unchecked by loadTusnKey and
     * getTusnEncryptedResult.
     */
    public static final byte ALGORITHM_TYPE_DES = 0x00;
    public static final byte ALGORITHM_TYPE_SM4 = 0x01;
    public static final byte MANUFACTURER_ID_WELBERA = (byte) 0x81;
    /**
     * Volatile so that a thread passing the unlocked first check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile TusnManager self = null;

    private TusnManager() {
    }

    public static TusnManager getInstance() {
        // The outer check avoids locking once the instance exists. The inner check, under the
        // class lock, stops two racing threads from both constructing one.
        if (null == self) {
            synchronized (TusnManager.class) {
                if (null == self) {
                    self = new TusnManager();
                }
            }
        }
        return self;
    }

    /**
     * 获取 SN KEY 信息
     **/
    public TusnInfo getTusnInfo(byte random) throws SDKException {
        Log.d("Command", "getTusnInfo: randomLength = " + random);
        byte[] buffer = SerialNumberOperation.getInstance().queryKeyInfo(MANUFACTURER_ID_WELBERA, random);
        TusnInfo info = new TusnInfo();
        // A null or empty reply returns a TusnInfo whose fields were never set.
        if (null != buffer && buffer.length > 0) {
            // The first byte is the status code, and the length-prefixed fields begin at offset 1.
            info.setRet(buffer[0]);
            int offset = 1;
            // Each slice's position is the offset just past its field, so the fields must be read
            // in this order: SN, model, random.
            CommandCodec.BufferSlice sliceSN = getLLVARBuffer(buffer, offset);
            CommandCodec.BufferSlice sliceModel = getLLVARBuffer(buffer, sliceSN.position);
            CommandCodec.BufferSlice sliceRandom = getLLVARBuffer(buffer, sliceModel.position);
            // The SN is decoded as GBK text, the model is rendered as a hex string, and the random
            // value is kept as raw bytes.
            info.setSN(StringUtil.byteToGBK(sliceSN.data));
            info.setTerminalModel(StringUtil.byte2HexStr(sliceModel.data));
            info.setRandom(sliceRandom.data);
        }
        return info;
    }

    /**
     * 装载 KEY
     **/
    public boolean loadTusnKey(byte algorithm, String SN, byte[] encKey, byte[] iv) throws SDKException {
        Log.d("Command", "loadTusnKey: SN = " + SN);
        if (TextUtils.isEmpty(SN)) {
            Log.d("Command", "loadTusnKey: invalid param exception, SN is empty");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Only SN and encKey are checked; iv goes to the device as given, including null.
        if (null == encKey || encKey.length <= 0) {
            Log.d("Command", "loadTusnKey: invalid param exception, key is empty");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // A null context or a denied permission returns false instead of throwing.
        if (DeviceMaster.getInstance().getContext() != null) {
            int permissionCheck = DeviceMaster.getInstance().getContext().checkSelfPermission("android.permission.WELBERA_PRIV_API");
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // Uses the fixed manufacturer id and the caller's algorithm.
                return SerialNumberOperation.getInstance().setSerialNumber(MANUFACTURER_ID_WELBERA, algorithm, SN, encKey, iv);
            }
        }
        return false;
    }


    /**
     * 工厂ID和终端型号
     **/
    public boolean setManufacturerAndTerminalType(String manufacturerID, String terminalModel) throws SDKException {
        // Neither string is validated before it is sent.
        Log.d("Command", "setManufacturerAndTerminalType: manufacturerCode = " + manufacturerID + ", terminalType = " + terminalModel);

        if (DeviceMaster.getInstance().getContext() != null) {
            int permissionCheck = DeviceMaster.getInstance().getContext().checkSelfPermission("android.permission.WELBERA_PRIV_API");
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return SerialNumberOperation.getInstance().setSerialInfo(MANUFACTURER_ID_WELBERA, manufacturerID, terminalModel);
            }
        }
        return false;
    }

    /**
     * 加密数据
     **/
    public byte[] getTusnEncryptedResult(byte algorithm, byte[] parm) throws SDKException {
        // The data is not checked here, so null or empty input is left to SerialNumberOperation.
        return SerialNumberOperation.getInstance().processData(MANUFACTURER_ID_WELBERA, algorithm, parm);
    }

    /**
     * 查询密钥是否存在
     **/
    public boolean isTusnKeyExist() throws SDKException {
        return SerialNumberOperation.getInstance().isEncryptKeyExist();
    }


}
