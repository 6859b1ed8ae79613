/*
 * Wraps Mifare Classic card operations as terminal commands. Each method packs its arguments into
 * a byte array and sends it through the shared Transfer singleton, using command class 0x3b and
 * its own sub-code. It then reads a one-byte card result from the reply. Transport failures come
 * back as 0xFF or as an SDKException carrying the response code, depending on the method. The
 * class keeps no card state, so any call order, such as authenticating before reading, is left to
 * the caller.
 */
package com.welbera.command.mifare;

import com.welbera.command.CommandCodec;
import com.welbera.command.Transfer;
import com.welbera.data.bean.RespResult;
import com.welbera.exception.MifareDriverException;
import com.welbera.exception.SDKException;
import com.welbera.utils.StringUtil;

public class MifareClassic extends CommandCodec
{
	/**
	 * Lazily created single instance; getInstance is synchronized so concurrent first calls still
	 * build only one object.
	 */
	private static MifareClassic instance = null;
	
	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private MifareClassic()
	{
		
	}
	
	public static synchronized MifareClassic getInstance()
	{
		if (null == instance)
		{
			instance = new MifareClassic();
		}
		
		return instance;
	}
	
	/**
	 * 验证卡密码 
	 * @param keyModel  验证哪个密码
	 * @param UID       卡真实序列号
	 * @param blockAddr 要验证的块地址
	 * @param Key       密码 
	 * @return          验证结果 0：验证成功；1：数据块地址不在允许范围内；2：验证密码错误
	 */
	public int authenticate(byte keyModel, byte[] UID, byte blockAddr, byte[] Key) throws SDKException
	{
		// UID must be exactly 4 bytes and Key exactly 6, which fixes the request at 12 bytes; a
		// null or other length fails before anything is sent.
		if (null == UID || UID.length != 4 || null == Key || Key.length != 6)
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		// byte is signed, so an address from 0x80 to 0xFF arrives negative and is rejected by the
		// first test; accepted blocks are 0 to 63.
		if (blockAddr < 0x00 || blockAddr > 0x3F)
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] transReq = {0x3b, 0x04};
		// 2 + 4 + 6 = 12 bytes: one byte each for keyModel and blockAddr, plus the UID and the
		// key.
		byte[] transRspParam = new byte[2+UID.length+Key.length];
		
		/**
		 * 请求以下 12 字节
		 * 密钥类型 1B KeyModel
		 * 卡序列号 4B UID
		 * 块地址 1B BlockAddr
		 * 密钥 6B Key
		 */
		transRspParam[0] = keyModel;
		
		int index = 1;
		// The returned value is the next free position, 5 after the four UID bytes, where
		// blockAddr goes; the key then fills positions 6 to 11.
		index = appandFIXEDBuffer(transRspParam, index, UID);
		transRspParam[index] = blockAddr;
		index++;
		index = appandFIXEDBuffer(transRspParam, index, Key);
		
		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,5*1000,0);
		// A transport failure returns 0xFF instead of throwing, a value that cannot collide with
		// the card codes 0 to 2.
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			return (0xFF);
		}
		
		/**
		 * 0：验证成功
		 * 1：数据块地址不在允许范围内
		 * 2: 验证密码错误
		 */
		byte[] resp = rr.getParams();
		// Masking turns the signed byte into 0..255 so a card code is never negative.
		return (0xFF&resp[0]);
	}
	
	/**
	 * 读卡指定的块数据
	 * @param blockAddr 块地址 
	 * @return          16字节块数据
	 * @throws MifareDriverException 
	 */
	public byte[] readBlock(byte blockAddr) throws SDKException, MifareDriverException
	{
		byte[] transReq = {0x3b,0x05};
		byte[] transRspParam = {blockAddr};
		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,2*1000,0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			throw new SDKException(rr.getRespCode());
		}
		// The first reply byte is the card status; only 0x00 lets the block data be returned.
		byte resp = rr.getParams()[0];
		if (0x00 != resp)
		{
			byte[] eb = {resp};
			// The exception message is the status byte rendered by byte2HexStr, so callers read
			// the card code from the text.
			throw new MifareDriverException(StringUtil.byte2HexStr(eb));
		}
		
		// Takes 16 bytes starting at offset 1, skipping the status byte.
		return getFIXBuffer(rr.getParams(), 16, 1).data;
	}
	
	/**
	 * 将数据写入块
	 * @param blockAddr 块地址
	 * @param sourceData 块数据,16B
	 * @return          操作结果，通讯失败为0xFF
	 */
	public int writeBlock(byte blockAddr, byte[] sourceData) throws SDKException
	{
		// Blocks are written whole, so anything other than exactly 16 bytes is rejected before
		// sending.
		if (null == sourceData || sourceData.length != 16)
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] transReq = {0x3b,0x06};
		// 17 bytes: the block address followed by the 16 data bytes.
		byte[] transRspParam = new byte[1+sourceData.length];
		transRspParam[0] = blockAddr;
		appandFIXEDBuffer(transRspParam, 1, sourceData);
		
		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,2*1000,0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			return (0xFF);
		}
		
		/**
		 * 1：数据块地址不在允许范围内;
		 * 2：验证密码错误
		 */
		byte[] resp = rr.getParams();
		return (0xFF&resp[0]);
	}
	
	/**
	 * 块值加
	 * @param blockAddr 块地址
	 * @param value 加操作的值,4B
	 * @return          操作结果，通讯失败为0xFF
	 */
	public int increment(byte blockAddr, byte[] value) throws SDKException
	{
		// The value operand is exactly 4 bytes, giving a 5-byte request with the block address in
		// front.
		if (null == value || value.length != 4)
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] transReq = {0x3b,0x07};
		byte[] transRspParam = new byte[1+value.length];
		transRspParam[0] = blockAddr;
		appandFIXEDBuffer(transRspParam, 1, value);
		
		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,2*1000,0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			return (0xFF);
		}
		
		/**
		 * 1：数据块地址不在允许范围内;
		 * 2：数据块数值格式错
		 */
		byte[] resp = rr.getParams();
		return (0xFF&resp[0]);
	}
	
	/**
	 * 块值减
	 * @param blockAddr 块地址
	 * @param value 减操作的值,4B
	 * @return          操作结果，通讯失败为0xFF
	 */
	public int decrement(byte blockAddr, byte[] value) throws SDKException
	{
		if (null == value || value.length != 4)
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		// Same 5-byte layout as increment; only the sub-code 0x08 differs.
		byte[] transReq = {0x3b,0x08};
		byte[] transRspParam = new byte[1+value.length];
		transRspParam[0] = blockAddr;
		appandFIXEDBuffer(transRspParam, 1, value);
		
		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,2*1000,0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			return (0xFF);
		}
		
		/**
		 * 1：数据块地址不在允许范围内;
		 * 2：数据块数值格式错
		 */
		byte[] resp = rr.getParams();
		return (0xFF&resp[0]);
	}
	
	/**
	 * 卡片写数回读
	 * @param blockAddr 块地址
	 * @param readModel 类型
	 * @throws MifareDriverException 
	 */
	public void transfer (byte blockAddr, byte readModel) throws SDKException, MifareDriverException 
	{
		byte[] transReq = {0x3b,0x09};
		byte[] transRspParam = new byte[2];
		transRspParam[0] = blockAddr;
		transRspParam[1] = readModel;
		
		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,2*1000,0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			throw new SDKException(rr.getRespCode());
		}
		
		// The method never returns normally, so a caller learns success as well as failure only
		// from the message of the MifareDriverException.
		byte resp = rr.getParams()[0];
		/**
		 * 操作结果码总以 MifareDriverException 抛出
		 */
		throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{resp}));
	}
}
