/*
 * Builds key-management and cryptographic commands for an attached PIN pad, sends each one through
 * the shared Transfer singleton and decodes the reply. Each command method picks a two-byte
 * command code and, for most, packs a parameter array by hand, mixing fixed bytes with
 * length-prefixed fields written by the CommandCodec helpers, then calls translate with its own
 * timeout. Most replies are checked twice: the transport response code must equal the first OK
 * code or an SDKException carries it, and then the first parameter byte is a device status, where
 * anything but zero becomes a PINPADException. The class declares no state besides its lazily
 * created single instance, so its calls need no particular order.
 */
package com.welbera.command.key;

import com.welbera.command.Transfer;
import com.welbera.command.CommandCodec;
import com.welbera.data.bean.MACResult;
import com.welbera.data.bean.RespResult;
import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.utils.LengthUtil;
import com.welbera.utils.StringUtil;

import java.util.Arrays;

public class PinpadKeyCommand extends CommandCodec {

	private static PinpadKeyCommand instance = null;

	/**
	 * Lazily creates the one instance; the synchronized modifier keeps the null check and the
	 * creation atomic, so two threads cannot each build an instance.
	 */
	public static synchronized PinpadKeyCommand getInstance() {
		if (instance == null) {
			instance = new PinpadKeyCommand();
		}

		return instance;
	}

	/**
	 * Runs a cipher with command 1A 02 and returns the result block that follows the status byte.
	 * Note the wire order differs from the argument order: index, LoadedZMKId, encryedLength, a
	 * fixed zero byte, the mode, then the length-prefixed data and IV.
	 */
	public byte[] executeCipher(byte index, byte encryedLength,
			byte LoadedZMKId, int encryMode, byte[] sourceData, byte[] iv)
			throws SDKException, PINPADException {

		if (sourceData == null)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		byte[] CMD = { 0x1A, 0x02 };

		byte[] params = null;
		// The array holds 7 header bytes (five fixed bytes plus the two length bytes), the data, 2
		// bytes for the IV length prefix and the IV; a null IV counts as zero bytes, e.g. 16 data
		// bytes and an 8-byte IV give 7+16+2+8 = 33.
		int IVLen = (iv == null) ? 0 : iv.length;
		params = new byte[7 + sourceData.length + 1 + 1 + IVLen];
		params[0] = index;
		params[1] = LoadedZMKId;
		params[2] = encryedLength;
		params[3] = 0x00;
		params[4] = (byte) encryMode;

		// The data's length prefix is written by hand here, while the IV goes through
		// appendLLVARBuffer right after the data at offset 7 plus its length.
		byte[] arrLen = LengthUtil.len2LLVAR(sourceData.length);
		params[5] = arrLen[0];
		params[6] = arrLen[1];
		System.arraycopy(sourceData, 0, params, 7, sourceData.length);
		super.appendLLVARBuffer(params, 7 + sourceData.length, iv);

		RespResult result = Transfer.getInstance().translate(CMD, params, 5000,
				0);
		// The transport code is checked before any parameter byte is read; any code other than the
		// first OK code is rethrown as an SDKException.
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		byte[] bresult = result.getParams();
		// The first parameter byte is the pin pad's own status; a nonzero value becomes a
		// PINPADException carrying its two hex digits.
		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}

		byte[] bout = null;
		// Modes 3 to 6 yield a 16-byte block and every other mode an 8-byte block, so the reply
		// must hold the status byte plus that block, 17 or 9 bytes, or an SDKException is thrown;
		// trailing bytes beyond it are ignored.
		if (encryMode == 3 || encryMode == 4 || encryMode == 5
				|| encryMode == 6) {
			if (bresult.length < 17)
				throw new SDKException(
						SDKException.SDK_CMD_TERMINAL_RESULT);

			bout = new byte[16];
		} else {
			if (bresult.length < 9)
				throw new SDKException(
						SDKException.SDK_CMD_TERMINAL_RESULT);
			bout = new byte[8];
		}

		System.arraycopy(bresult, 1, bout, 0, bout.length);

		return bout;
	}

	/**
	 * Sends index and type with command 1A 1E; it only ever returns true, since each failure comes
	 * out as an exception.
	 */
	public boolean verifyKeyPair(byte index, byte type)
			throws PINPADException,SDKException {
		byte[] CMD = { 0x1A, 0x1E };
		byte[] params = { index, type };
		RespResult result = Transfer.getInstance().translate(CMD, params, 5000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		byte[] bresult = result.getParams();

		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(
					StringUtil.byte2HexStr(new byte[] { respCode }));
		}
		return true;
	}

	/**
	 * Encrypts or decrypts a block with command 1A 05 and a 10-second timeout. Unlike
	 * executeCipher, the result length is chosen from keyIndex rather than from the mode.
	 */
	public byte[] encryptBlock(byte keyIndex, byte keyDataLength,
			byte encryMode, byte direction, byte[] sourceData, byte[] iv)
			throws SDKException,PINPADException {

		if (sourceData == null)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		byte[] CMD = { 0x1A, 0x05 };
		byte[] params = null;
		int IVLen = (iv == null) ? 0 : iv.length;
		// Size is 3 fixed bytes, the 2-byte prefix and data, the direction byte, then the IV with
		// its 2-byte prefix; e.g. 8 data bytes and no IV give 5+8+1+2 = 16.
		params = new byte[5 + sourceData.length + 1 + 2 + IVLen];
		params[0] = keyIndex;
		params[1] = keyDataLength;
		params[2] = encryMode;

		int pos = 3;
		// appendLLVARBuffer returns the index just past what it wrote, so the direction byte lands
		// directly after the data.
		pos = super.appendLLVARBuffer(params, pos, sourceData);

		params[pos] = direction;
		pos++;

		super.appendLLVARBuffer(params, pos, iv);

		RespResult result = Transfer.getInstance().translate(CMD, params, 10000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		byte[] bresult = result.getParams();

		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}

		// the high nibble of the first parameter selects a 16-byte result
		byte[] bout = null;
		// For example keyIndex 0x12 has a nonzero high nibble and expects 17 reply bytes for a
		// 16-byte block, while 0x02 expects 9 for an 8-byte block.
		if ((keyIndex & 0xF0) != 0) {
			if (bresult.length < 17)
				throw new SDKException(
						SDKException.SDK_CMD_TERMINAL_RESULT);
			bout = new byte[16];
		} else {
			if (bresult.length < 9)
				throw new SDKException(
						SDKException.SDK_CMD_TERMINAL_RESULT);
			bout = new byte[8];
		}
		System.arraycopy(bresult, 1, bout, 0, bout.length);
		return bout;
	}

	/**
	 * Same command and layout as encryptBlock with a third length-prefixed field, lpKeyData,
	 * appended after the IV; the result length again follows the high nibble of keyIndex.
	 */
	public byte[] encryptBlockWithIv(byte keyIndex, byte keyDataLength,
			byte encryMode, byte direction, byte[] sourceData, byte[] iv, byte[] lpKeyData)
			throws SDKException, PINPADException {

		if (sourceData == null)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		byte[] CMD = { 0x1A, 0x05 };

		int IVLen = (iv == null) ? 0 : iv.length;
		int KEYLen = (lpKeyData == null) ? 0 : lpKeyData.length;
		// The extra 2 + KEYLen covers the key data and its prefix; e.g. 8 data bytes, no IV and a
		// 16-byte key give 16 + 2 + 16 = 34.
		byte[] params = new byte[5 + sourceData.length + 1 + 2 + IVLen + 2
				+ KEYLen];
		params[0] = keyIndex;
		params[1] = keyDataLength;
		params[2] = encryMode;

		int pos = 3;
		pos = super.appendLLVARBuffer(params, pos, sourceData);
		params[pos] = direction;
		pos++;
		pos = super.appendLLVARBuffer(params, pos, iv);

		super.appendLLVARBuffer(params, pos, lpKeyData);

		RespResult result = Transfer.getInstance().translate(CMD, params, 10000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		byte[] bresult = result.getParams();

		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}

		byte[] bout = null;
		if ((keyIndex & 0xF0) != 0) {
			if (bresult.length < 17)
				throw new SDKException(
						SDKException.SDK_CMD_TERMINAL_RESULT);
			bout = new byte[16];
		} else {
			if (bresult.length < 9)
				throw new SDKException(
						SDKException.SDK_CMD_TERMINAL_RESULT);
			bout = new byte[8];
		}
		System.arraycopy(bresult, 1, bout, 0, bout.length);
		return bout;
	}

	/**
	 * Computes a MAC with command 1A 04 and returns it hex-encoded inside a MACResult. Although
	 * encryMode is the first argument, it is sent as the last parameter byte.
	 */
	public MACResult calculateMac(byte encryMode, byte KeyId,
			byte algFlag, byte initVectorFlag, byte paddingFlag,
			byte[] sourceData, byte[] iv) throws SDKException,
			PINPADException {

		if (sourceData == null)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		byte[] CMD = { 0x1A, 0x04 };

		int sourceFixLen = sourceData.length;
		int align = sourceFixLen % 8;

		// pad the data with zeros to a multiple of 8 bytes
		if (align != 0) {
			// For example 13 bytes give align 5, so 3 bytes are added to reach 16; 16 bytes stay
			// 16 and an empty array stays 0.
			sourceFixLen += 8 - align;
		}
		// New Java arrays are zero-filled, so copying the data into the larger tmp is what
		// produces the padding.
		byte[] tmp = new byte[sourceFixLen];
		System.arraycopy(sourceData, 0, tmp, 0, sourceData.length);

		byte[] params = null;
		int paramsIdx = 0;

		// Layout is 4 flag bytes, the 2-byte length, the padded data, a fixed 16-byte IV field and
		// the mode byte, e.g. 13 data bytes give 4+2+16+16+1 = 39.
		params = new byte[4 + 2 + sourceFixLen + 16 + 1];
		byte[] iVector = new byte[16];

		// A shorter IV is left-aligned with zeros after it; an IV longer than 16 bytes is not
		// copied at all and the field stays zero-filled.
		if (iv != null && iv.length <= 16)
			System.arraycopy(iv, 0, iVector, 0, iv.length);

		params[paramsIdx++] = KeyId;
		params[paramsIdx++] = algFlag;
		params[paramsIdx++] = initVectorFlag;
		params[paramsIdx++] = paddingFlag;
		byte[] fixLen = LengthUtil.len2LLVAR(sourceFixLen);
		params[paramsIdx++] = fixLen[0];
		params[paramsIdx++] = fixLen[1];

		System.arraycopy(tmp, 0, params, paramsIdx, sourceFixLen);
		paramsIdx += sourceFixLen;
		// The IV field is written without a length prefix, unlike the data before it.
		paramsIdx = super.appandFIXEDBuffer(params, paramsIdx, iVector);
		params[paramsIdx] = encryMode;
		RespResult result = Transfer.getInstance().translate(CMD, params, 5000,
				0);

		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}

		byte[] bresult = result.getParams();
		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}

		MACResult mr = new MACResult();
		byte[] mac = null;

		// Modes 2 and 3 give a 16-byte MAC and others 8; the bytes after the status byte are
		// hex-encoded, so an 8-byte MAC becomes 16 hex characters.
		if (encryMode == 2 || encryMode == 3) {
			mac = new byte[16];
		} else {
			mac = new byte[8];
		}

		System.arraycopy(bresult, 1, mac, 0, mac.length);
		mr.setMAC(StringUtil.byte2HexStr(mac));
		return mr;
	}

	/**
	 * Command 1A 1C; the result length follows the high nibble of zmkKeyLength, e.g. 0x10 expects
	 * a 16-byte block and 0x08 an 8-byte one.
	 */
	public byte[] readKeyInfo(byte zmkIdx, byte zmkKeyLength)
			throws SDKException, PINPADException {

		byte[] CMD = { 0x1A, (byte) (0x1C & 0xFF) };
		byte[] params = { zmkIdx, zmkKeyLength };
		RespResult result = Transfer.getInstance().translate(CMD, params,
				10000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		byte[] bresult = result.getParams();

		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}

		byte[] bout = null;
		if ((zmkKeyLength & 0xF0) != 0) {
			if (bresult.length < 17)
				throw new SDKException(
						SDKException.SDK_CMD_TERMINAL_RESULT);

			bout = new byte[16];
		} else {
			if (bresult.length < 9)
				throw new SDKException(
						SDKException.SDK_CMD_TERMINAL_RESULT);
			bout = new byte[8];
		}
		System.arraycopy(bresult, 1, bout, 0, bout.length);

		return bout;
	}

	/**
	 * Command 1B 02. A nonzero device status returns false instead of throwing; only a bad
	 * transport code raises an SDKException.
	 */
	public boolean checkKeyValid(byte keyId, byte keyType) throws SDKException,
			PINPADException {
		byte[] CMD = { 0x1B, 0x02 };
		byte[] params = { keyId, keyType };
		RespResult result = Transfer.getInstance().translate(CMD, params,
				10000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}

		return result.getParams()[0] == 0x00;
	}

	/**
	 * Command 1B 01. Wire order is keyIndex, mode, algorithm, direction and padding (keyIndex
	 * ahead of mode), then the length-prefixed data, a fixed 16-byte IV and length-prefixed
	 * extraData.
	 */
	public byte[] loadKeyWithCheck(byte mode, byte keyIndex, byte algorithm,
			byte direction, byte padding, byte[] sourceData, byte[] iv,
			byte[] extraData) throws SDKException, PINPADException {

		byte[] CMD = { 0x1B, 0x01 };

		if (sourceData == null)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		int extraLen = (extraData == null) ? 0 : extraData.length;
		// The size is 5 fixed bytes + 2 + data + 16 + 2 + extra, that is data + 25 + extra,
		// written here as 17 + 8.
		byte[] params = new byte[sourceData.length + 17 + extraLen + 8];
		byte[] iVector = new byte[16];

		// As in calculateMac, an IV over 16 bytes is skipped and the field stays zero.
		if (iv != null && iv.length <= 16)
			System.arraycopy(iv, 0, iVector, 0, iv.length);

		params[0] = keyIndex;
		params[1] = mode;
		params[2] = algorithm;
		params[3] = direction;
		params[4] = padding;

		int pos = super.appendLLVARBuffer(params, 5, sourceData);
		pos = super.appandFIXEDBuffer(params, pos, iVector);
		super.appendLLVARBuffer(params, pos, extraData);

		RespResult result = Transfer.getInstance().translate(CMD, params, 5000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		byte[] bresult = result.getParams();

		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}

		// The returned field is parsed as length-prefixed data starting at offset 11, past the
		// status byte and the ten bytes after it.
		return super.getLLVARBuffer(bresult, 11).data;
	}

	/**
	 * Command 1A 1A with a 1-second transfer timeout, separate from the timeout byte sent to the
	 * device. Returns two hex strings: the length-prefixed field after the status byte and the
	 * fixed field that follows it.
	 */
	public String[] queryCardInfo(byte keyIndex, byte pinMode, byte option,
			byte[] pinLengths, String cardNo, byte[] extraData, byte timeout)
			throws SDKException, PINPADException {

		// the card number may only be empty in modes 4, 5, 7 and 8
		if (cardNo == null || cardNo.length() <= 0 && pinMode != 4
				&& pinMode != 5 && pinMode != 7 && pinMode != 8)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		byte[] CMD = { 0x1A, 0x1A };
		// Since && binds tighter than ||, a null card number is rejected in every mode; an empty
		// one passes only in the listed modes and is then converted with GBK.
		byte[] cardBytes = StringUtil.str2bytesGBK(cardNo);
		int extraLen = (extraData == null) ? 0 : extraData.length;
		// Size is 3 fixed bytes, the 20-byte lengths field, 2 + card bytes, 2 + extra bytes and
		// the timeout byte, which sums to card + extra + 28.
		byte[] params = new byte[cardBytes.length + 27 + extraLen + 1];
		params[0] = keyIndex;
		params[1] = pinMode;
		params[2] = option;

		// fixed 20-byte field, unused bytes are 0xFF
		byte[] lengths = new byte[20];
		Arrays.fill(lengths, (byte) 0xFF);
		// A pinLengths array longer than 20 bytes is ignored entirely, leaving all twenty bytes at
		// 0xFF; a shorter one fills from the front.
		if (pinLengths != null && pinLengths.length <= 20)
			System.arraycopy(pinLengths, 0, lengths, 0, pinLengths.length);
		System.arraycopy(lengths, 0, params, 3, 20);

		// Card bytes start at offset 23, right after the 20-byte field placed at offset 3.
		int pos = super.appendLLVARBuffer(params, 23, cardBytes);
		pos = super.appendLLVARBuffer(params, pos, extraData);
		params[pos] = timeout;

		RespResult result = Transfer.getInstance().translate(CMD, params, 1000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		byte[] bresult = result.getParams();

		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}

		// pinBuffer.position marks where the first field ended, and the second field is read from
		// there with the argument 10.
		CommandCodec.BufferSlice pinBuffer = super.getLLVARBuffer(bresult, 1);
		return new String[] { StringUtil.byte2HexStr(pinBuffer.data),
				StringUtil.byte2HexStr(super.getFIXBuffer(bresult, 10,
						pinBuffer.position).data) };
	}

	/**
	 * Command 1A 1F with no parameters; only the transport code is checked, with no status byte,
	 * so it either returns true or throws.
	 */
	public boolean activateDevice() throws SDKException {
		byte[] CMD = { 0x1A, 0x1F };
		RespResult result = Transfer.getInstance().translate(CMD, null, 5000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		return true;
	}

	/**
	 * The index must fit one unsigned byte, 0 to 255; e.g. 200 is sent as 0xC8. The reply is
	 * parsed as a length-prefixed field at offset 0, with no status byte read.
	 */
	public byte[] getParameter(int index) throws SDKException {
		if (index < 0 || index > 255)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		byte[] CMD = { 0x1A, 0x2A };
		byte[] params = { (byte) index };
		RespResult result = Transfer.getInstance().translate(CMD, params, 5000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		return super.getLLVARBuffer(result.getParams(), 0).data;
	}

	public byte[] exchangeData(byte keyIndex, byte mode, byte[] sourceData)
			throws SDKException, PINPADException {
		byte[] CMD = { 0x1A, 0x2C };
		// Two fixed bytes, two length bytes and the data.
		byte[] params = new byte[sourceData.length + 4];
		params[0] = keyIndex;
		params[1] = mode;
		super.appendLLVARBuffer(params, 2, sourceData);

		RespResult result = Transfer.getInstance().translate(CMD, params,
				10000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		byte[] bresult = result.getParams();

		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}

		// Copies everything after the status byte into a new array and reads the length-prefixed
		// field from its start.
		int dataLen = bresult.length - 1;
		byte[] data = new byte[dataLen];
		System.arraycopy(bresult, 1, data, 0, dataLen);
		return super.getLLVARBuffer(data, 0).data;
	}

	/**
	 * Command 1A 2D returns the raw reply parameters: no transport code check and no status byte
	 * stripped, unlike the other methods.
	 */
	public byte[] getTerminalInfo() throws SDKException {
		byte[] CMD = { 0x1A, 0x2D };
		return Transfer.getInstance().translate(CMD, null, 10000, 0)
				.getParams();
	}

	/**
	 * Type 0 requires data; other types may send none. A non-OK transport code gives false rather
	 * than an exception, and no status byte is read.
	 */
	public boolean writeKeyData(byte type, byte[] data, byte param1,
			byte param2) throws SDKException {
		byte[] CMD = { 0x1A, 0x2E };

		if (type == 0 && data == null)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		int len;
		if (data == null) {
			len = 0;
		} else {
			len = data.length;
		}
		// The 5 extra bytes are the type byte, a 2-byte length prefix and the two trailing
		// parameters. Null data is sent as the length 00 00.
		len += 5;
		// For example 8 data bytes make a 13-byte array: type, two length bytes, 8 data bytes,
		// param1 and param2.
		byte[] params = new byte[len];
		params[0] = type;

		int pos = super.appendLLVARBuffer(params, 1, data);
		params[pos] = param1;
		params[pos + 1] = param2;

		RespResult result = Transfer.getInstance().translate(CMD, params,
				10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			return true;
		}
		return false;
	}

	/**
	 * Only 0 or 1 is accepted; the result is true when the transport code is OK and false
	 * otherwise.
	 */
	public boolean setSwitch(byte flag) throws SDKException {
		byte[] CMD = { 0x1A, 0x2F };

		if (flag != 0 && flag != 1)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		byte[] params = { flag };
		RespResult result = Transfer.getInstance().translate(CMD, params,
				10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			return true;
		}
		return false;
	}

	/**
	 * Command 4A 01. Both firstData and secondData are required; extraData may be null but its two
	 * prefix bytes are still reserved, which is why extraLen starts at 2.
	 */
	public byte[] signData(byte index, byte mode, byte[] firstData,
			byte[] secondData, byte[] extraData) throws SDKException,
			PINPADException {
		byte[] CMD = { 0x4A, 0x01 };

		if (secondData == null || firstData == null)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		int extraLen = (extraData == null) ? 2 : extraData.length + 2;
		// For example 32 and 16 bytes with no extra give 2 + (2+32) + (2+16) + 1 + 2 = 57.
		byte[] params = new byte[firstData.length + 3 + 2 + secondData.length
				+ 2 + extraLen];
		params[0] = index;
		params[1] = mode;

		int pos = super.appendLLVARBuffer(params, 2, firstData);
		pos = super.appendLLVARBuffer(params, pos, secondData);
		// A fixed zero byte separates the second field from extraData.
		params[pos] = 0x00;
		super.appendLLVARBuffer(params, pos + 1, extraData);

		RespResult result = Transfer.getInstance().translate(CMD, params, 5000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		byte[] bresult = result.getParams();

		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}

		return super.getLLVARBuffer(bresult, 1).data;
	}

	/**
	 * Command 4A 02; returns nothing on success, while a bad transport code or a nonzero status
	 * throws.
	 */
	public void deleteKey(byte index) throws SDKException,
			PINPADException {
		byte[] CMD = { 0x4A, 0x02 };
		byte[] params = { index };
		RespResult result = Transfer.getInstance().translate(CMD, params, 5000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}

		byte respCode = result.getParams()[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}
	}

	/**
	 * Command 4A 03; returns the length-prefixed field after the status byte.
	 */
	public byte[] readKeyValue(byte index) throws SDKException,
			PINPADException {
		byte[] CMD = { 0x4A, 0x03 };
		byte[] params = { index };
		RespResult result = Transfer.getInstance().translate(CMD, params, 5000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		byte[] bresult = result.getParams();

		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}

		return super.getLLVARBuffer(bresult, 1).data;
	}

	/**
	 * Command 4A 04; like checkKeyValid, a nonzero status gives false instead of a
	 * PINPADException.
	 */
	public boolean isKeyPresent(byte index) throws SDKException {
		byte[] CMD = { 0x4A, 0x04 };
		byte[] params = { index };
		RespResult result = Transfer.getInstance().translate(CMD, params, 5000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}

		return result.getParams()[0] == 0x00;
	}

	/**
	 * Command 4A 05; same reply handling as readKeyValue.
	 */
	public byte[] readKeyChecksum(byte index) throws SDKException,
			PINPADException {
		byte[] CMD = { 0x4A, 0x05 };
		byte[] params = { index };
		RespResult result = Transfer.getInstance().translate(CMD, params, 5000,
				0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
			throw new SDKException(result.getRespCode());
		}
		byte[] bresult = result.getParams();

		byte respCode = bresult[0];
		if (respCode != 0x00) {
			throw new PINPADException(StringUtil.byte2HexStr(new byte[] { respCode }));
		}

		return super.getLLVARBuffer(bresult, 1).data;
	}
}
