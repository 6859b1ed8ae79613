/*
 * Sends key and serial-number commands through the shared Transfer singleton; each uses header
 * byte 0x4B, and a second byte selects the operation. Requests are packed with appendLLVARBuffer
 * from CommandCodec, whose returned position is used as the next write position, so fields are
 * chained in order into a buffer sized in advance with two length bytes per field. A reply code
 * other than the first TERMINAL_CMD_RSP_CODE_OK entry throws SDKException; otherwise a first
 * parameter byte of 0x00 is treated as success.
 */
package com.welbera.command.serial;

import android.util.Log;

import com.welbera.command.Transfer;
import com.welbera.command.CommandCodec;
import com.welbera.data.bean.RespResult;
import com.welbera.exception.SDKException;
import com.welbera.utils.StringUtil;

public class SerialNumberOperation extends CommandCodec {

    private static volatile SerialNumberOperation instance = null;

    private SerialNumberOperation() {}

    /**
     * Uses double-checked locking; the volatile field makes a fully constructed instance visible
     * to threads that skip the synchronized block.
     */
    public static SerialNumberOperation getInstance() {
        if (instance == null) {
            synchronized (SerialNumberOperation.class) {
                if (instance == null) {
                    instance = new SerialNumberOperation();
                }
            }
        }
        return instance;
    }

    public byte[] queryKeyInfo(byte transType, byte signType) throws SDKException{
        byte[] header = new byte[]{0x4B, 0x01};
        byte[] params = new byte[]{transType, signType};
        RespResult respResult = Transfer.getInstance().translate(header, params, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
        // Returns the reply parameters unparsed, and they may be null.
        return respResult.getParams();
    }


    public boolean setSerialNumber(byte transType, byte signType, String sn, byte[] skf, byte[] oemInfo) throws SDKException {
        // A missing sn or skf returns false without contacting the terminal, while a null oemInfo
        // is allowed and only gets its two length bytes reserved.
        if (sn == null || skf == null) {
            return false;
        }
        byte[] header = new byte[]{0x4B, 0x03};
        int oemInfoLen = (oemInfo == null ? 0 : oemInfo.length);
        // For example, a 2-byte sn, a 16-byte skf and no oemInfo give 2 + 2 + 2 + 2 + 16 + 2 + 0 =
        // 26 bytes.
        byte[] data = new byte[2 + 2 + StringUtil.str2bytesGBK(sn).length + 2 + skf.length + 2 + oemInfoLen];
        data[0] = transType;
        data[1] = signType;

        int pos = 2;
        pos = appendLLVARBuffer(data, pos, StringUtil.str2bytesGBK(sn));
        pos = appendLLVARBuffer(data, pos, skf);
        appendLLVARBuffer(data, pos, oemInfo);

        RespResult respResult = Transfer.getInstance().translate(header, data, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
        return respResult.getParams() != null && respResult.getParams()[0] == 0x00;
    }

    public byte[] processData(byte transType, byte signType, byte[] data) throws SDKException {
        if (data == null) {
            return null;
        }
        byte[] header = new byte[]{0x4B, 0x04};
        byte[] params = new byte[2 + data.length + 2];
        params[0] = transType;
        params[1] = signType;
        appendLLVARBuffer(params, 2, data);
        RespResult respResult = Transfer.getInstance().translate(header, params, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
        byte[] responeData = respResult.getParams();
        // A reply must hold a status byte plus at least one more byte. The payload is then read as
        // an LLVAR field starting at index 1, and a nonzero status yields null.
        if (responeData == null || responeData.length <= 1) {
            return null;
        }
        if (responeData[0] == 0x00) {
            return getLLVARBuffer(responeData, 1).data;
        } else {
            return null;
        }
    }

    public boolean setSerialInfo(byte transType, String serial, String terminalNum) throws SDKException {
        // Null and empty strings both count as zero length and are written through
        // appendLLVARBuffer with null, so the buffer always has at least 1 + 2 + 2 bytes.
        int serialLength = (serial == null || serial.isEmpty() ? 0 : StringUtil.str2bytesGBK(serial).length);
        int terminalNumLength = (terminalNum == null || terminalNum.isEmpty() ? 0 : StringUtil.str2bytesGBK(terminalNum).length);
        byte[] header = new byte[]{0x4B, 0x05};
        byte[] data = new byte[1 + 2 + serialLength + 2 + terminalNumLength];

        int pos = 0;
        data[pos++] = transType;
        pos = (serialLength > 0 ? appendLLVARBuffer(data, pos, StringUtil.str2bytesGBK(serial)) : appendLLVARBuffer(data, pos, null));
        pos = (terminalNumLength > 0 ? appendLLVARBuffer(data, pos, StringUtil.str2bytesGBK(terminalNum)) : appendLLVARBuffer(data, pos, null));
        RespResult respResult = Transfer.getInstance().translate(header, data, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
        byte[] params = respResult.getParams();
        // Returns false rather than throwing when the terminal accepts the command but reports a
        // nonzero status or sends no parameters.
        if (params == null || params[0] != 0x00) {
            return false;
        }
        return true;
    }

    public boolean isEncryptKeyExist() throws SDKException {
        Log.d("SerialNumberOperation", "isEncryptKeyExist run");
        byte[] header = new byte[]{0x4B, 0x06};
        RespResult respResult = Transfer.getInstance().translate(header, null, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
        byte[] params = respResult.getParams();
        // Missing or empty parameters count as no key, the same as a nonzero status.
        if (params != null && params.length > 0 && params[0] == 0x00) {
            return true;
        } else {
            return false;
        }
    }
}
