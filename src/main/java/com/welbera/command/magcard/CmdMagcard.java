/*
 * Builds two-byte D1 commands for a magnetic card reader and sends each one through the shared
 * Transfer singleton. It then decodes the replies into CardInfo objects. Every method passes the
 * same 1000 and 0 arguments to translate, and each method throws SDKException with the device's
 * response code when the reply is not accepted as OK. The reader is switched on and off by one
 * command whose single mode byte selects the action. Card data comes back either as plain tracks
 * or as encrypted tracks plus a valid date, a service code and a KSN. Reply parsing moves one
 * running offset through fixed-width fields and two-byte LLVAR lengths, so each field's position
 * depends on every length read before it.
 */
package com.welbera.command.magcard;

import android.util.Log;

import com.welbera.command.Transfer;
import com.welbera.command.CommandCodec;
import com.welbera.data.bean.CardInfo;
import com.welbera.data.bean.RespResult;
import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.impl.card.CardTimerTask;
import com.welbera.utils.BinaryUtils;
import com.welbera.utils.LengthUtil;
import com.welbera.utils.StringUtil;

/**
 * Lazily created singleton that keeps no per-call state; all request and reply data lives in
 * method locals, and the instance field is the only shared object.
 */
public class CmdMagcard extends CommandCodec {
    /**
     * Synchronized, so two threads that make the first call at the same moment cannot both see
     * null and build two instances.
     */
    public static synchronized CmdMagcard getInstance(){
        if(instance == null){
            instance = new CmdMagcard();
        }
        return instance;
    }
    /**
     * Starts as null and is set once by getInstance; nothing in this class resets it.
     */
    private static CmdMagcard instance = null;
    /**
     * Sends D1 07 with mode byte 0x00, while closeMagCardReader sends the same command with 0x01.
     * That single parameter byte is all that selects enabling or disabling.
     */
    public void openMagCardReader() throws SDKException {
        byte[] cmd = new byte[]{(byte)0xD1, (byte)0x07};
        byte [] params = {
                (byte)0x00//使能方式
        };
        RespResult result = Transfer.getInstance().translate(cmd, params, 1000, 0);
        String retCode = result.getRespCode();
        // Only the first entry of TERMINAL_CMD_RSP_CODE_OK counts as success, and any other code
        // is wrapped unchanged in SDKException.
        if(! retCode.equals(SDKException.TERMINAL_CMD_RSP_CODE_OK[0])){
            throw new SDKException(retCode);
        }
    }

    public void closeMagCardReader() throws SDKException {
        byte[] cmd = new byte[]{(byte)0xD1, (byte)0x07};
        byte [] params = {
                (byte)0x01//禁能读卡器
        };
        RespResult result = Transfer.getInstance().translate(cmd, params, 1000, 0);
        String retCode = result.getRespCode();
        if(! retCode.equals(SDKException.TERMINAL_CMD_RSP_CODE_OK[0])){
            throw new SDKException(retCode);
        }
    }

    /**
     * Stops CardTimerTask before sending D1 02, so the local timer is halted even when the device
     * then rejects the command and SDKException is thrown. Every path that does not throw returns
     * true.
     */
    public boolean stopSearch() throws SDKException {
        CardTimerTask.stop();
        byte[] cmd = new byte[]{(byte)0xD1, (byte)0x02};
        RespResult result = Transfer.getInstance().translate(cmd, null, 1000, 0);
        String retCode = result.getRespCode();
        // The comparison puts the constant first, so a null response code fails the check and is
        // thrown as SDKException rather than causing a NullPointerException.
        if(! SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(retCode)){
            throw new SDKException(retCode);
        }
        return true;
    }

    /**
     * D1 08 磁卡读写设备插卡状态
     * @throws SDKException
     */
    public int getSwipingCardStatus() throws SDKException {
        byte[] cmd = new byte[]{(byte)0xD1, (byte)0x08};
        RespResult result = Transfer.getInstance().translate(cmd, null, 1000, 0);
        String retCode = result.getRespCode();
        if(! SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(retCode)){
            throw new SDKException(retCode);
        }
        // Masks the first reply byte into the range 0 to 255, so a status of 0xFF comes back as
        // 255 rather than -1.
        return result.getParams()[0]&0xff;
    }

    /**
     * D1 06 磁卡读写设备LRC校验开关
     * @throws SDKException
     */
    public void setCheckLrc(boolean flag) throws SDKException {
        byte[] cmd = new byte[]{(byte)0xD1, (byte)0x06};
        // true is sent as 1 and false as 0 in the single parameter byte.
        byte[] params = {(byte)(flag == true ? 1 : 0)};
        RespResult result = Transfer.getInstance().translate(cmd, params, 1000, 0);
        String retCode = result.getRespCode();
        if(! SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(retCode)){
            throw new SDKException(retCode);
        }
    }

    /**
     * D1 04 读取磁条卡数据
     * @param pressedReturn  是否长按输出磁卡数据
     * @throws SDKException
     */
    public CardInfo readTrackUnEncrypt(boolean pressedReturn) throws SDKException {
        byte retCode[];
        byte[] cmd = new byte[]{(byte)0xD1, (byte)0x04};
        // The first parameter byte is always 0x07; the second is 1 when pressedReturn is true and
        // 0 otherwise.
        byte[] params = {(byte)0x07, (byte)(pressedReturn == true ? 1 : 0)};
        RespResult result = Transfer.getInstance().translate(cmd, params, 1000, 0);
        String rrrrr = result.getRespCode();
        // Success means the first OK code ends with the returned code; on a mismatch, the returned
        // code is thrown inside SDKException.
        if(! SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(rrrrr)){
            throw new SDKException(rrrrr);
        }
        CardInfo cardInfo = new CardInfo();
        retCode = result.getParams();
        // A non-zero leading status byte makes this method return null rather than throw. The
        // encrypted readers below raise PINPADException for the same case.
        if(retCode[0] == (byte)0x00){
            int offset = 1;
            byte[] tmp = new byte[10];
            System.arraycopy(retCode, offset, tmp, 0, 10);
            offset += 10;
            // The ten bytes become twenty hex characters, and every 'F' is then removed. For
            // example, text ending in 7FFF keeps only the 7, so padding drops out and only the
            // card digits remain.
            cardInfo.setCardNo(StringUtil.byte2HexStr(tmp).replace("F", ""));
            // Fixed layout after the status byte: ten card-number bytes at positions 1 to 10,
            // twenty bytes at 11 to 30, one byte at 31, and then the track 1 length at 32 and 33.
            tmp = new byte[20];
            System.arraycopy(retCode, offset, tmp, 0, 20);
            offset += 20;
            // skip one byte before the track 1 length
            offset += 1;
            // Each track is a two-byte LLVAR length followed by that many bytes. A zero length
            // leaves the track unset and only moves the offset past the length bytes. So with a
            // track 1 length of 0, track 2's length sits at positions 34 and 35.
            int llvar = LengthUtil.llvar2Len(retCode[offset], retCode[offset+1]);
            offset += 2;
            if(llvar >0){
                tmp = new byte[llvar];
                System.arraycopy(retCode, offset, tmp, 0, llvar);
                offset += llvar;
                cardInfo.setTk1(StringUtil.byteToStr(tmp));
            }
            llvar = LengthUtil.llvar2Len(retCode[offset], retCode[offset+1]);
            offset += 2;
            if(llvar >0){
                tmp = new byte[llvar];
                System.arraycopy(retCode, offset, tmp, 0, llvar);
                offset += llvar;
                cardInfo.setTk2(StringUtil.byteToStr(tmp));
            }
            llvar = LengthUtil.llvar2Len(retCode[offset], retCode[offset+1]);
            offset += 2;
            if(llvar >0){
                tmp = new byte[llvar];
                System.arraycopy(retCode, offset, tmp, 0, llvar);
                offset += llvar;
                cardInfo.setTk3(StringUtil.byteToStr(tmp));
            }
            // The byte after track 3 summarises the track checks: 0xFF sets all three results to
            // 2, and 0x00 sets all three to 0.
            byte valid = retCode[offset];
            if(valid == (byte)0xFF){
                cardInfo.setTk1ValidResult(2);
                cardInfo.setTk2ValidResult(2);
                cardInfo.setTk3ValidResult(2);
            }else if(valid == (byte)0x00){
                cardInfo.setTk1ValidResult(0);
                cardInfo.setTk2ValidResult(0);
                cardInfo.setTk3ValidResult(0);
            }else{
                // Any other value becomes a binary string, and a '1' at positions 7, 6 and 5 sets
                // tracks 1, 2 and 3 to 1. With the string 00000101, tracks 1 and 3 become 1 and
                // track 2 stays 0.
                String validStr = BinaryUtils.bytes2BinaryStr(new byte[]{valid});
                cardInfo.setTk1ValidResult(0);
                cardInfo.setTk2ValidResult(0);
                cardInfo.setTk3ValidResult(0);
                if(validStr.charAt(7) == '1'){
                    cardInfo.setTk1ValidResult(1);
                }
                if(validStr.charAt(6) == '1'){
                    cardInfo.setTk2ValidResult(1);
                }
                if(validStr.charAt(5) == '1'){
                    cardInfo.setTk3ValidResult(1);
                }
            }
        }else{
            return null;
        }
        return cardInfo;
    }

    /**
     * Requires orgPan, mac and timestamp to have lengths 10, 8 and 12, packs them with the flags
     * into a D1 05 request, and parses the reply as encrypted tracks.
     */
    public CardInfo readTrackDataWithEncrypted(byte algorithm, byte keyIndex, byte[] orgPan, byte wkeyFlag, byte macFlag, byte[] mac, byte[] timestamp, byte delimiter, byte[] attachData, boolean pressedReturn) throws SDKException, PINPADException {
        byte retCode[];

        // Null is checked before length, so a null array gets the same SDK_CMD_ERROR_PARAM as a
        // wrong length; attachData alone may be null.
        if(orgPan == null || mac == null || timestamp == null){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }else{
            if(orgPan.length != 10 || mac.length != 8 || timestamp.length !=12){
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
        }

        byte[] cmd = new byte[]{(byte)0xD1, (byte)0x05};
        byte[] params ;
        int amtLen = 0;
        if(attachData != null){
            amtLen = amtLen + attachData.length;
        }
        // The size is 2 + 10 + 6 + 8 + 12 plus the attach data. The 6 covers wkeyFlag, macFlag,
        // delimiter, two length bytes and pressedReturn. With 5 attach bytes the buffer is 43
        // bytes.
        params = new byte[2 + orgPan.length + 6 + mac.length + timestamp.length + amtLen];
        int offset = 0;
        params[offset++] = algorithm;
        params[offset++] = keyIndex;
        System.arraycopy(orgPan, 0, params, offset, orgPan.length);
        offset += orgPan.length;

        params[offset++] = wkeyFlag;
        params[offset++] = macFlag;
        System.arraycopy(mac, 0, params, offset, mac.length);
        offset += mac.length;
        System.arraycopy(timestamp, 0, params, offset, timestamp.length);
        offset += timestamp.length;
        params[offset++] = delimiter;
        // Attach data is sent as an LLVAR length followed by its bytes. When attachData is null, a
        // zero length of 00 00 is written instead, so every later field keeps the same position.
        if(attachData != null){
            byte[] sLen = LengthUtil.len2LLVAR(attachData.length);
            System.arraycopy(sLen, 0, params, offset, sLen.length);
            offset += sLen.length;
            System.arraycopy(attachData, 0, params, offset, attachData.length);
            offset += attachData.length;
        }else{
            params[offset++] = 0x00;
            params[offset++] = 0x00;
        }
        params[offset++] = pressedReturn == true ? (byte)0x01 : 0x00;

        RespResult result = Transfer.getInstance().translate(cmd, params, 1000, 0);
        String rrrrr = result.getRespCode();
        if(! SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(rrrrr)){
            throw new SDKException(rrrrr);
        }
        CardInfo cardInfo = new CardInfo();
        retCode = result.getParams();
        // only the length is logged, the response holds the card number
        Log.d("Command", "result length:" + (retCode == null ? 0 : retCode.length));
        // A non-zero status byte is raised as PINPADException, whose message is the hex text of
        // that byte, before any other field is read.
        if(retCode[0] != 0x00){
            throw new PINPADException(StringUtil.byte2HexStr(new byte[]{retCode[0]}));
        }
        // The reply is read again from offset 1 using the same layout as readTrackUnEncrypt: card
        // number, skipped bytes and three LLVAR tracks. Here the tracks are stored as encrypted
        // tracks.
        offset = 1;
        byte[] tmp = new byte[10];
        System.arraycopy(retCode, offset, tmp, 0, 10);
        offset += 10;
        cardInfo.setCardNo(StringUtil.byte2HexStr(tmp).replace("F", ""));
        tmp = new byte[20];
        System.arraycopy(retCode, offset, tmp, 0, 20);
        offset += 20;
        // skip one byte before the track 1 length
        offset += 1;
        int oneLen = LengthUtil.llvar2Len(retCode[offset], retCode[offset+1]);
        offset += 2;
        Log.d("Command", "oneLen:" + oneLen);
        if(oneLen > 0){
            tmp = new byte[oneLen];
            System.arraycopy(retCode, offset, tmp, 0, oneLen);
            offset += oneLen;
            cardInfo.setEncryptedTk1(StringUtil.byteToStr(tmp));
        }
        oneLen = LengthUtil.llvar2Len(retCode[offset], retCode[offset+1]);
        offset += 2;
        if(oneLen > 0){
            tmp = new byte[oneLen];
            System.arraycopy(retCode, offset, tmp, 0, oneLen);
            offset += oneLen;
            cardInfo.setEncryptedTk2(StringUtil.byteToStr(tmp));
        }
        oneLen = LengthUtil.llvar2Len(retCode[offset], retCode[offset+1]);
        offset += 2;
        if(oneLen > 0){
            tmp = new byte[oneLen];
            System.arraycopy(retCode, offset, tmp, 0, oneLen);
            offset += oneLen;
            cardInfo.setEncryptedTk3(StringUtil.byteToStr(tmp));
        }
        // Seven bytes follow track 3: the first four, as text, become the valid date, and the last
        // three become the service code.
        tmp = new byte[7];
        System.arraycopy(retCode, offset, tmp, 0, 7);
        offset += 7;
        byte[] tmpda =new byte[4];
        System.arraycopy(tmp, 0, tmpda, 0, 4);
        cardInfo.setValidDate(StringUtil.byteToStr(tmpda));
        tmpda =new byte[3];
        System.arraycopy(tmp, 4, tmpda, 0, 3);
        cardInfo.setServiceCode(StringUtil.byteToStr(tmpda));

        // The next ten bytes are stored as hex for the KSN. One more LLVAR field follows, and the
        // offset is moved past its bytes.
        tmp = new byte[10];
        System.arraycopy(retCode, offset, tmp, 0, 10);
        offset += 10;
        cardInfo.setDupktKSN(StringUtil.byte2HexStr(tmp));
        oneLen = LengthUtil.llvar2Len(retCode[offset], retCode[offset+1]);
        offset += 2;
        if(oneLen > 0){
            tmp = new byte[oneLen];
            System.arraycopy(retCode, offset, tmp, 0, oneLen);
            offset += oneLen;
        }
        return cardInfo;
    }

    /**
     * Builds the same request as the ten-argument overload plus one trailing byte,
     * electrodeSpecification, so the buffer grows from 38 to 39 bytes before attach data. The
     * reply is parsed the same way.
     */
    public CardInfo readTrackDataWithEncrypted(byte algorithm, byte keyIndex, byte[] orgPan, byte wkeyFlag, byte macFlag, byte[] mac, byte[] timestamp, byte delimiter, byte[] attachData, boolean pressedReturn, byte electrodeSpecification) throws SDKException, PINPADException {
        byte retCode[];

        if (orgPan == null || mac == null || timestamp == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        } else {
            if (orgPan.length != 10 || mac.length != 8 || timestamp.length != 12) {
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
        }

        byte[] cmd = new byte[]{(byte) 0xD1, (byte) 0x05};
        byte[] params;
        int amtLen = 0;
        if (attachData != null) {
            amtLen = amtLen + attachData.length;
        }
        // 7 instead of 6 accounts for the extra electrodeSpecification byte, which is written
        // last.
        params = new byte[2 + orgPan.length + 7 + mac.length + timestamp.length + amtLen];
        int offset = 0;
        params[offset++] = algorithm;
        params[offset++] = keyIndex;
        System.arraycopy(orgPan, 0, params, offset, orgPan.length);
        offset += orgPan.length;

        params[offset++] = wkeyFlag;
        params[offset++] = macFlag;
        System.arraycopy(mac, 0, params, offset, mac.length);
        offset += mac.length;
        System.arraycopy(timestamp, 0, params, offset, timestamp.length);
        offset += timestamp.length;
        params[offset++] = delimiter;
        if (attachData != null) {
            byte[] sLen = LengthUtil.len2LLVAR(attachData.length);
            System.arraycopy(sLen, 0, params, offset, sLen.length);
            offset += sLen.length;
            System.arraycopy(attachData, 0, params, offset, attachData.length);
            offset += attachData.length;
        } else {
            params[offset++] = 0x00;
            params[offset++] = 0x00;
        }
        params[offset++] = pressedReturn == true ? (byte) 0x01 : 0x00;
        params[offset++] = electrodeSpecification;

        RespResult result = Transfer.getInstance().translate(cmd, params, 1000, 0);
        String rrrrr = result.getRespCode();
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(rrrrr)) {
            throw new SDKException(rrrrr);
        }
        CardInfo cardInfo = new CardInfo();
        retCode = result.getParams();
        // only the length is logged, the response holds the card number
        Log.d("Command", "readTrackDataWithEncrypted: result length = " + (retCode == null ? 0 : retCode.length));
        // Same status check as the other overload: a non-zero first byte becomes PINPADException
        // before any field is parsed.
        if (retCode[0] != 0x00) {
            throw new PINPADException(StringUtil.byte2HexStr(new byte[]{retCode[0]}));
        }
        offset = 1;
        byte[] tmp = new byte[10];
        System.arraycopy(retCode, offset, tmp, 0, 10);
        offset += 10;
        cardInfo.setCardNo(StringUtil.byte2HexStr(tmp).replace("F", ""));
        tmp = new byte[20];
        System.arraycopy(retCode, offset, tmp, 0, 20);
        offset += 20;
        // skip one byte before the track 1 length
        offset += 1;
        int oneLen = LengthUtil.llvar2Len(retCode[offset], retCode[offset + 1]);
        offset += 2;
        Log.d("Command", "readTrackDataWithEncrypted: oneLen = " + oneLen);
        if (oneLen > 0) {
            tmp = new byte[oneLen];
            System.arraycopy(retCode, offset, tmp, 0, oneLen);
            offset += oneLen;
            cardInfo.setEncryptedTk1(StringUtil.byteToStr(tmp));
        }
        oneLen = LengthUtil.llvar2Len(retCode[offset], retCode[offset + 1]);
        offset += 2;
        if (oneLen > 0) {
            tmp = new byte[oneLen];
            System.arraycopy(retCode, offset, tmp, 0, oneLen);
            offset += oneLen;
            cardInfo.setEncryptedTk2(StringUtil.byteToStr(tmp));
        }
        oneLen = LengthUtil.llvar2Len(retCode[offset], retCode[offset + 1]);
        offset += 2;
        if (oneLen > 0) {
            tmp = new byte[oneLen];
            System.arraycopy(retCode, offset, tmp, 0, oneLen);
            offset += oneLen;
            cardInfo.setEncryptedTk3(StringUtil.byteToStr(tmp));
        }
        tmp = new byte[7];
        System.arraycopy(retCode, offset, tmp, 0, 7);
        offset += 7;
        byte[] tmpda = new byte[4];
        System.arraycopy(tmp, 0, tmpda, 0, 4);
        cardInfo.setValidDate(StringUtil.byteToStr(tmpda));
        tmpda = new byte[3];
        System.arraycopy(tmp, 4, tmpda, 0, 3);
        cardInfo.setServiceCode(StringUtil.byteToStr(tmpda));

        tmp = new byte[10];
        System.arraycopy(retCode, offset, tmp, 0, 10);
        offset += 10;
        cardInfo.setDupktKSN(StringUtil.byte2HexStr(tmp));
        oneLen = LengthUtil.llvar2Len(retCode[offset], retCode[offset + 1]);
        offset += 2;
        if (oneLen > 0) {
            tmp = new byte[oneLen];
            System.arraycopy(retCode, offset, tmp, 0, oneLen);
            offset += oneLen;
        }
        return cardInfo;
    }
}
