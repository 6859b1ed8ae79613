/*
 * Gives command classes shared tools for building request frames and reading replies. Requests are
 * assembled from fixed fields and LLVAR fields, which carry a two-byte length prefix, either into
 * a preallocated array at a running index or into a ByteArrayOutputStream. The translate overloads
 * fill in the defaults (no receive buffer, a 5000 ms timeout, MODE_NONE) and send through
 * Transmitter. checkRespResult turns a non-OK response code into SDKException and wraps the
 * returned data in a ResponseBuffer. The fetch methods then read fields in order from that buffer,
 * each one moving its shared position past what it consumed, so fields must be read in the order
 * the reply lays them out.
 */
package com.evretec.command;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.ByteArrayOutputStream;

public abstract class BaseCommand {

    protected final String TAG = "Command";

    protected static final byte[] CMD_SEARCH_CARD = new byte[]{0x2E, 0x04};
    protected static final byte[] CMD_GET_RF_CARD_STATUS = new byte[]{(byte) 0xd1, 0x0A};
    protected static final byte[] CMD_COMMUNICATE = new byte[]{0x2E, 0x02};

    /**
     * Unlike the array overload of appendFIXEDBuffer, a null source is skipped silently and the
     * index is returned unchanged; the caller must size targetBuf to hold every field.
     */
    protected int appandFIXEDBuffer(byte[] targetBuf, int startIdx, byte[] srcBuf) {
        if (srcBuf == null)
            return startIdx;

        System.arraycopy(srcBuf, 0, targetBuf, startIdx, srcBuf.length);
        return startIdx + srcBuf.length;
    }

    /**
     * Returns the index after the field: a 3-byte source placed at index 10 writes the two length
     * bytes at 10 and 11 and the data at 12 to 14, and returns 15. A null source still takes two
     * bytes, both zero.
     */
    protected int appendLLVARBuffer(byte[] targetBuf, int startIdx, byte[] srcBuf) {
        if (srcBuf != null) {
            byte[] dataLengthBuf = LengthUtil.len2LLVAR(srcBuf.length);

            targetBuf[startIdx++] = dataLengthBuf[0];
            targetBuf[startIdx++] = dataLengthBuf[1];

            System.arraycopy(srcBuf, 0, targetBuf, startIdx, srcBuf.length);
            startIdx += srcBuf.length;
        } else {
            targetBuf[startIdx++] = 0;
            targetBuf[startIdx++] = 0;
        }

        return startIdx;
    }

    /**
     * Drops the two-byte length prefix and copies only the number of bytes it declares, so any
     * trailing bytes past that length are ignored; a null input gives null.
     */
    protected byte[] cutOffLLVARLength(byte[] srcBuf) {
        byte[] returnBuf = null;
        if (srcBuf != null) {
            int len = LengthUtil.llvar2Len(srcBuf[0], srcBuf[1]);
            returnBuf = new byte[len];
            System.arraycopy(srcBuf, 2, returnBuf, 0, len);
        }
        return returnBuf;
    }

    /**
     * Example: with length bytes at startIdx 4 declaring 5, the value is copied from index 6 to 10
     * and nextPosition is 11, ready for the next field.
     */
    protected ParsedField getLLVARBuffer(byte[] srcBuf, int startIdx) {
        byte firstByte = srcBuf[startIdx++];
        byte secondByte = srcBuf[startIdx++];

        int len = LengthUtil.llvar2Len(firstByte, secondByte);

        ParsedField p = new ParsedField();
        byte[] buf = new byte[len];
        System.arraycopy(srcBuf, startIdx, buf, 0, len);
        p.nextPosition = startIdx + len;
        p.value = buf;

        return p;
    }

    /**
     * Same as getLLVARBuffer but with a length known in advance, so nothing is read from the
     * buffer to size the field.
     */
    protected ParsedField getFIXBuffer(byte[] srcBuf, int needCutLen,
                                       int startIdx) {
        ParsedField p = new ParsedField();
        byte[] buf = new byte[needCutLen];
        System.arraycopy(srcBuf, startIdx, buf, 0, needCutLen);
        p.nextPosition = startIdx + needCutLen;
        p.value = buf;

        return p;
    }

    protected byte throwErrIfTLVRespCodeNotSuccess(String respCode) throws SDKException {
        // Success is only the exact eight-character string "00000000"; the code itself becomes the
        // exception message. The return value is always 0.
        if (!"00000000".equals(respCode)) {
            Log.e("错误码：" + respCode);
            throw new SDKException(respCode);
        }
        return 0;
    }

    protected byte throwErrIfRespCodeNotSuccess(ResponseBuffer response) throws SDKException {
        // Uses up one byte of the response, so it must be called while the position is on the
        // status byte; an exhausted buffer yields the empty default, which also throws.
        String respCode = fetchAsHexStr(response, 1);
        if (!"00".equals(respCode)) {
            Log.e("错误码：" + respCode);
            throw new SDKException(respCode);
        }

        return 0;
    }

    protected ResponseBuffer translate(byte[] originalSenBuf) throws SDKException {
        return translate(originalSenBuf, null);
    }

    protected ResponseBuffer translate(byte[] senBuf, byte[] recBuf) throws SDKException {
        return translate(senBuf, recBuf, 5000);
    }

    protected ResponseBuffer translate(byte[] senBuf, byte[] recBuf, int timeOut) throws SDKException {
        return translate(senBuf, recBuf, timeOut, AbsTransfer.MODE_NONE);
    }

    protected ResponseBuffer translate(byte[] senBuf, byte[] recBuf, int timeOut, int transMode) throws SDKException {
        // Every overload ends here, so each reply passes the response-code check before any field
        // is parsed.
        return checkRespResult(Transmitter.getInstance().transmit(senBuf, recBuf, timeOut, transMode));
    }

    protected void appendFIXEDBuffer(ByteArrayOutputStream out, byte[] srcBuf)
            throws SDKException {
        if (srcBuf == null) {
            throw new SDKException(
                    SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM);
        }
        out.write(srcBuf, 0, srcBuf.length);
    }

    protected void appendLLVARBuffer(ByteArrayOutputStream out, byte[] srcBuf) {
        if (srcBuf != null) {
            byte[] dataLengthBuf = LengthUtil.len2LLVAR(srcBuf.length);

            out.write(dataLengthBuf, 0, dataLengthBuf.length);
            out.write(srcBuf, 0, srcBuf.length);
        } else {
            // A null source is written as a zero length prefix so the field stays present in the
            // frame.
            out.write(new byte[]{0, 0}, 0, 2);
        }
    }

    protected int appendFIXEDBuffer(byte[] targetBuf, int startIdx, byte[] srcBuf) throws SDKException {
        if (srcBuf == null) {
            throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM);
        }

        System.arraycopy(srcBuf, 0, targetBuf, startIdx, srcBuf.length);
        return startIdx + srcBuf.length;
    }

    /******************************************
     *********解析*****************************
     ******************************************/
    protected byte[] fetchAsByteArray(ResponseBuffer response, int len) throws SDKException {
        return fetchAsByteArray(response, len, false);
    }

    /**
     * Returns null rather than throwing for a cursor past the end, an oversized or out-of-range
     * length, or any exception while reading, so callers must check for null; a zero length
     * returns an empty array without reading.
     */
    protected byte[] fetchAsByteArray(ResponseBuffer response, int len, boolean removeZero) throws SDKException {
        if (len == 0) {
            return new byte[0];
        }

        if (response.position > response.data.length - 1) {
            return null;
        }

        try {
            // A negative length means a variable field prefixed by a two-byte length
            if (len < 0) {
                // The two prefix bytes are turned into a hex-digit string and parsed as a decimal
                // number, and the negated len acts as the upper limit. A prefix over that limit
                // returns null and leaves the position where it was.
                byte[] temLen = new byte[]{response.data[response.position], response.data[response.position + 1]};
                int maxLen = -len;
                len = Integer.valueOf(StringUtil.byte2HexStr(temLen));
                if (len > maxLen) {
                    Log.e("可变数据长度超限(" + maxLen + "): " + len);
                    return null;
                }
                // The position moves past the prefix before the range check, so a declared length
                // longer than the remaining bytes returns null with the two prefix bytes already
                // consumed.
                response.position += 2;
            }
            if (len < 0 || len > response.data.length - response.position) {
                return null;
            }
            byte[] data = new byte[len];

            System.arraycopy(response.data, response.position, data, 0, len);
            response.position += len;
            return removeZero ? StringUtil.formatWithZero(data) : data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected byte fetchAsByte(ResponseBuffer response) throws SDKException {
        // Reads exactly one byte and moves the position by one.
        return fetchAsByteArray(response, 1)[0];
    }

    protected String fetchAsStr(ResponseBuffer response, int len) throws SDKException {
        return fetchAsStr(response, len, "");
    }

    protected String fetchAsStr(ResponseBuffer response, int len, String defaultVal) throws SDKException {
        return fetchAsStr(response, len, false, defaultVal);
    }

    protected String fetchAsStr(ResponseBuffer response, int len, boolean removeZero, String defaultVal) throws SDKException {
        byte[] data = fetchAsByteArray(response, len, removeZero);
        // Both a null result and an empty array fall back to defaultVal; bytes that were read are
        // still consumed, since the position has already moved.
        if (isEmpty(data)) {
            return defaultVal;
        }
        return StringUtil.byteToStr(data);
    }

    protected String fetchAsHexStr(ResponseBuffer response, int len) throws SDKException {
        return fetchAsHexStr(response, len, "");
    }

    protected String fetchAsHexStr(ResponseBuffer response, int len, String defaultVal) throws SDKException {
        return fetchAsHexStr(response, len, false, defaultVal);
    }

    protected String fetchAsHexStr(ResponseBuffer response, int len, boolean removeZero, String defaultVal) throws SDKException {
        byte[] data = fetchAsByteArray(response, len, removeZero);
        if (isEmpty(data)) {
            return defaultVal;
        }
        return StringUtil.byte2HexStr(data);
    }

    protected String fetchAsBcdStr(ResponseBuffer response, int len) throws SDKException {
        return fetchAsBcdStr(response, len, "");
    }

    protected String fetchAsBcdStr(ResponseBuffer response, int len, String defaultVal) throws SDKException {
        return fetchAsBcdStr(response, len, false, defaultVal);
    }

    protected String fetchAsBcdStr(ResponseBuffer response, int len, boolean removeZero, String defaultVal) throws SDKException {
        byte[] data = fetchAsByteArray(response, len, removeZero);
        if (isEmpty(data)) {
            return defaultVal;
        }
        // Same read as the other fetch methods, but the bytes are turned into a string with
        // BytesUtil.bcd2str.
        return BytesUtil.bcd2str(data);
    }

    protected String fetchAsAscii(ResponseBuffer response, int len) throws SDKException {
        return fetchAsAscii(response, len, "");
    }

    protected String fetchAsAscii(ResponseBuffer response, int len, String defaultVal) throws SDKException {
        return fetchAsAscii(response, len, false, defaultVal);
    }

    protected String fetchAsAscii(ResponseBuffer response, int len, boolean removeZero, String defaultVal) throws SDKException {
        byte[] data = fetchAsByteArray(response, len, removeZero);
        if (isEmpty(data)) {
            return defaultVal;
        }
        // Text is decoded with StringUtil.byteToGBK, while fetchAsStr uses StringUtil.byteToStr.
        return StringUtil.byteToGBK(data);
    }

    protected boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    private ResponseBuffer checkRespResult(RawResponse rawResp) throws SDKException {
        // Only the first entry of TERMINAL_CMD_RSP_CODE_OK counts as success; otherwise the raw
        // response code becomes the exception message.
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rawResp.getRespCode())) {
            throw new SDKException(rawResp.getRespCode());
        } else {
            // A fresh buffer starts at position 0, so parsing begins at the first byte of the
            // returned data.
            return new ResponseBuffer(rawResp.getData());
        }
    }

    /**
     * An inner, non-static class, so it is only created from a BaseCommand instance; nextPosition
     * is the index just after the field that was read.
     */
    public class ParsedField {
        public int nextPosition = 0;
        public byte[] value = new byte[0];

        protected ParsedField() {
        }
    }

    /**
     * Its position is shared, mutable parse state: each fetch reads from it and then moves it
     * forward, so one buffer should not be parsed by two readers at once.
     */
    public static class ResponseBuffer {
        public byte[] data;
        public int position;

        public ResponseBuffer() {

        }

        public ResponseBuffer(byte[] data) {
            this.data = data;
            position = 0;
        }
    }
}
