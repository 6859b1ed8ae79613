/*
 * Wraps each terminal operation as a two-byte command code plus an optional payload and sends it
 * through the shared Transfer instance with a timeout in milliseconds. Each method then compares
 * the reply code with SDKException.TERMINAL_CMD_RSP_CODE_OK[0] and throws an SDKException carrying
 * the device's code on a mismatch, so callers only ever see successful replies. Card commands put
 * the caller's cardState byte first in the message. Replies are either returned raw, decoded as
 * one LLVAR field with the inherited getLLVARBuffer, or split into typed fields.
 */
package com.welbera.command.terminal;

import com.welbera.command.CommandCodec;
import com.welbera.command.Transfer;
import com.welbera.data.bean.RFSearchResult;
import com.welbera.data.bean.RespResult;
import com.welbera.exception.SDKException;
import com.welbera.utils.LengthUtil;

/**
 * 终端机指令
 *
 */
public class TerminalCommands extends CommandCodec {

    /**
     * Created lazily by getInstance and then shared by every caller, so the class holds no
     * per-call state.
     */
    private static TerminalCommands instance = null;

    /**
     * Only readCardRaw and writeCommand use this value; the other methods pass literal timeouts of
     * 1000 or 5000 ms, or a caller-supplied number of seconds.
     */
    protected final int defaultTimeout = 2000;// 指令的默认超时时间2000毫秒

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private TerminalCommands() {
    }

    /**
     * Synchronized so that two threads making the first call still share one instance; every later
     * call also takes the class lock.
     */
    public static synchronized TerminalCommands getInstance() {
        if (instance == null) {
            instance = new TerminalCommands();
        }
        return instance;
    }

    /**
     * 发送卡指令，超时时间以秒为单位
     */
    public byte[] sendCardRequest(byte cardState, int timeoutSeconds) throws SDKException {
        byte[] command = new byte[]{(byte) 0xE1, (byte) 0x01};
        byte[] message = new byte[1];
        message[0] = cardState;
        // The seconds are scaled to milliseconds, so 30 becomes 30000. Values above 2147483
        // seconds exceed int range when multiplied.
        RespResult result = Transfer.getInstance().translate(command, message, timeoutSeconds * 1000, 0);
        // The same check appears in every method: the first entry of the OK-code array is the only
        // accepted code, and any other code is thrown before the params are read.
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        // The params are returned as received, without LLVAR decoding.
        return result.getParams();
    }

    /**
     * 寻卡
     */
    public RFSearchResult searchRfCard() throws SDKException {
        byte[] command = new byte[]{(byte) 0xD1, (byte) 0x0A};
        // Search takes no payload (null message) and waits at most one second.
        RespResult result = Transfer.getInstance().translate(command, null, 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        byte[] params = result.getParams();
        // Only a reply whose first byte is 0x04 produces a result; null params or any other first
        // byte return null instead of throwing.
        if (params != null && params[0] == 0x04) {
            // 非接触IC卡
            RFSearchResult searchResult = new RFSearchResult();
            // Byte 1 is the card type, and the SNR is an LLVAR field that starts at offset 2.
            searchResult.setCardType(params[1]);
            BufferSlice snBuffer = getLLVARBuffer(params, 2);
            searchResult.setSNR(snBuffer.data);
            // ATQA is optional: it is parsed only when bytes remain after the SNR field, using the
            // SNR slice's position as the next read offset.
            if (snBuffer.position < params.length) {
                BufferSlice atqaBuffer = getLLVARBuffer(params, snBuffer.position);
                searchResult.setATQA(atqaBuffer.data);
            }
            return searchResult;
        }
        return null;
    }

    /**
     * 获取状态字节
     */
    public int getStatusByte() throws SDKException {
        byte[] command = new byte[]{(byte) 0xD1, (byte) 0x09};
        RespResult result = Transfer.getInstance().translate(command, null, 1000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        // Masking keeps the result in 0..255, so a status byte of 0xF0 yields 240 rather than -16.
        return (result.getParams()[0] & 0xff);
    }

    public byte[] readCardData(byte cardState) throws SDKException {
        byte[] command = new byte[]{(byte) 0xE1, (byte) 0x03};
        byte[] message = new byte[1];
        message[0] = cardState;
        // Sends the same E1 03 command as readCardRaw, but with a fixed 5000 ms timeout.
        RespResult result = Transfer.getInstance().translate(command, message, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        // The params must start with an LLVAR field; only that field's data is returned, and any
        // bytes after it are ignored.
        return getLLVARBuffer(result.getParams(), 0).data;
    }

    public boolean confirmCommand(byte cardState) throws SDKException {
        byte[] command = new byte[]{(byte) 0xE1, (byte) 0x04};
        byte[] message = new byte[1];
        message[0] = cardState;
        RespResult result = Transfer.getInstance().translate(command, message, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        // Any failure leaves the method through the exception, so the shown code never returns
        // false.
        return true;
    }

    public byte[] writeData(byte cardState, byte[] data) throws SDKException {
        byte[] command = new byte[]{(byte) 0xE1, (byte) 0x05};
        // The message layout is the cardState byte, a two-byte length, then the data. For example,
        // 5 data bytes give an 8-byte message, and null data gives 3 bytes with a zero length.
        byte[] message = new byte[data != null ? data.length + 3 : 3];
        message[0] = cardState;
        if (data != null) {
            // Only the first two bytes produced by len2LLVAR are copied into the message.
            byte[] len = LengthUtil.len2LLVAR(data.length);
            message[1] = len[0];
            message[2] = len[1];
            System.arraycopy(data, 0, message, 3, data.length);
        } else {
            message[1] = 0x00;
            message[2] = 0x00;
        }
        RespResult result = Transfer.getInstance().translate(command, message, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        // The reply is decoded the same way as in readCardData: one LLVAR field read from offset
        // 0.
        return getLLVARBuffer(result.getParams(), 0).data;
    }

    public byte[] readCardRaw(byte cardState) throws SDKException {
        byte[] command = new byte[]{(byte) 0xE1, (byte) 0x03};
        byte[] message = new byte[1];
        message[0] = cardState;
        // Uses the 2000 ms default instead of the 5000 ms used by readCardData, and skips the
        // LLVAR decoding.
        RespResult result = Transfer.getInstance().translate(command, message, defaultTimeout, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        // 返回原始数据
        return result.getParams();
    }

    /**
     * Builds the same E1 05 frame as writeData, but uses the default timeout and returns a status
     * byte plus payload instead of an LLVAR field.
     */
    public RespResult writeCommand(byte cardState, byte[] data) throws SDKException {
        byte[] command = new byte[]{(byte) 0xE1, (byte) 0x05};
        byte[] message = new byte[data != null ? data.length + 3 : 3];
        message[0] = cardState;
        if (data != null) {
            byte[] len = LengthUtil.len2LLVAR(data.length);
            message[1] = len[0];
            message[2] = len[1];
            System.arraycopy(data, 0, message, 3, data.length);
        } else {
            message[1] = 0x00;
            message[2] = 0x00;
        }
        RespResult result = Transfer.getInstance().translate(command, message, defaultTimeout, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            throw new SDKException(result.getRespCode());
        }
        // The params must hold at least one byte, because the first byte is read unconditionally.
        byte[] data1 = result.getParams();
        RespResult respResult = new RespResult();
        // The first byte is turned into a signed decimal string, so 0x00 gives "0" and 0x80 gives
        // "-128".
        respResult.setRespCode(data1[0] + "");
        // The remaining bytes are attached only for status "0". For example, params [0x00, 0xAA,
        // 0xBB] give code "0" with params [0xAA, 0xBB], while any other status leaves params
        // unset.
        if (respResult.getRespCode().equals("0")) {
            byte[] message1 = new byte[data1.length - 1];
            System.arraycopy(data1, 1, message1, 0, message1.length);
            respResult.setParams(message1);
        }
        return respResult;
    }

    /**
     * Maps a numeric nation code to its Chinese name. The codes run from 0x01 to 0x38 without
     * gaps, plus 0x61 and 0x62.
     */
    private String getNationName(int nation) {
        String nationStr = "";
        switch (nation) {
            case 0x01:
                nationStr = "汉";
                break;
            case 0x02:
                nationStr = "蒙古";
                break;
            case 0x03:
                nationStr = "回";
                break;
            case 0x04:
                nationStr = "藏";
                break;
            case 0x05:
                nationStr = "维吾尔";
                break;
            case 0x06:
                nationStr = "苗";
                break;
            case 0x07:
                nationStr = "彝";
                break;
            case 0x08:
                nationStr = "壮";
                break;
            case 0x09:
                nationStr = "布依";
                break;
            case 0x0A:
                nationStr = "朝鲜";
                break;
            case 0x0B:
                nationStr = "满";
                break;
            case 0x0C:
                nationStr = "侗";
                break;
            case 0x0D:
                nationStr = "瑶";
                break;
            case 0x0E:
                nationStr = "白";
                break;
            case 0x0F:
                nationStr = "土家";
                break;
            case 0x10:
                nationStr = "哈尼";
                break;
            case 0x11:
                nationStr = "哈萨克";
                break;
            case 0x12:
                nationStr = "傣";
                break;
            case 0x13:
                nationStr = "黎";
                break;
            case 0x14:
                nationStr = "傈僳";
                break;
            case 0x15:
                nationStr = "佤";
                break;
            case 0x16:
                nationStr = "畲";
                break;
            case 0x17:
                nationStr = "高山";
                break;
            case 0x18:
                nationStr = "拉祜";
                break;
            case 0x19:
                nationStr = "水";
                break;
            case 0x1A:
                nationStr = "东乡";
                break;
            case 0x1B:
                nationStr = "纳西";
                break;
            case 0x1C:
                nationStr = "景颇";
                break;
            case 0x1D:
                nationStr = "柯尔克孜";
                break;
            case 0x1E:
                nationStr = "土";
                break;
            case 0x1F:
                nationStr = "达斡尔";
                break;
            case 0x20:
                nationStr = "仫佬";
                break;
            case 0x21:
                nationStr = "羌";
                break;
            case 0x22:
                nationStr = "布朗";
                break;
            case 0x23:
                nationStr = "撒拉";
                break;
            case 0x24:
                nationStr = "毛南";
                break;
            case 0x25:
                nationStr = "仡佬";
                break;
            case 0x26:
                nationStr = "锡伯";
                break;
            case 0x27:
                nationStr = "阿昌";
                break;
            case 0x28:
                nationStr = "普米";
                break;
            case 0x29:
                nationStr = "塔吉克";
                break;
            case 0x2A:
                nationStr = "怒";
                break;
            case 0x2B:
                nationStr = "乌孜别克";
                break;
            case 0x2C:
                nationStr = "俄罗斯";
                break;
            case 0x2D:
                nationStr = "鄂温克";
                break;
            case 0x2E:
                nationStr = "德昂";
                break;
            case 0x2F:
                nationStr = "保安";
                break;
            case 0x30:
                nationStr = "裕固";
                break;
            case 0x31:
                nationStr = "京";
                break;
            case 0x32:
                nationStr = "塔塔尔";
                break;
            case 0x33:
                nationStr = "独龙";
                break;
            case 0x34:
                nationStr = "鄂伦春";
                break;
            case 0x35:
                nationStr = "赫哲";
                break;
            case 0x36:
                nationStr = "门巴";
                break;
            case 0x37:
                nationStr = "珞巴";
                break;
            case 0x38:
                nationStr = "基诺";
                break;
            case 0x61:
                nationStr = "其他";
                break;
            case 0x62:
                nationStr = "外国血统中国籍人士";
                break;
        }
        // Any code without a case, such as 0x00 or 0x39, leaves nationStr at its initial value.
        return nationStr;
    }
}
