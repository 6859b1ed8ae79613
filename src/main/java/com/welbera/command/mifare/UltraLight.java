/*
 * Drives Ultralight-family card commands through the shared Transfer singleton, each using command
 * class 0x3c and its own sub-code. Every method throws SDKException with the terminal response
 * code when the transport reply is not OK. Otherwise it reads the first reply byte as a card
 * status, where 0 means success. getCardInfo parses the one structured reply, walking a status
 * byte, LLVAR fields and a type flag into an UltraLightInfo.
 */
package com.welbera.command.mifare;

import com.welbera.command.CommandCodec;
import com.welbera.command.Transfer;
import com.welbera.data.bean.RespResult;
import com.welbera.data.bean.UltraLightInfo;
import com.welbera.exception.SDKException;
import com.welbera.utils.LengthUtil;

public class UltraLight extends CommandCodec 
{
	/**
	 * Single lazily built instance, created under the synchronized getInstance.
	 */
	private static UltraLight instance = null;
	
	private UltraLight()
	{
		
	}
	
	public static synchronized UltraLight getInstance()
	{
		if (null == instance)
		{
			instance = new UltraLight();
		}
		
		return instance;
	}
	
	/**
	 * 是否是加密卡
	 * @throws SDKException 
	 */
	public boolean isLocked() throws SDKException
	{
		boolean isLock = false;
		
		byte[] transReq = {0x3c,0x01};
		// No parameters are sent, only the command code.
		RespResult rr = Transfer.getInstance().translate(transReq,null,3*1000,0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			throw new SDKException(rr.getRespCode());
		}
		
		// A first reply byte of 0 means the card is encrypted; any other value reports false.
		if (0 == (0xFF&rr.getParams()[0]))
		{
			isLock = true;
		}
		
		return isLock;
	}
	
	/**
	 * 读取卡片信息 
	 * @throws SDKException 
	 */
	public UltraLightInfo getCardInfo() throws SDKException
	{
		UltraLightInfo uli = new UltraLightInfo();
		
		byte[] transReq = {0x3c,0x02};
		RespResult rr = Transfer.getInstance().translate(transReq,null,3*1000,0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			throw new SDKException(rr.getRespCode());
		}
		
		int index = 0;
		byte[] resp = rr.getParams();
		// A null or empty parameter array skips all parsing and returns an info object with no
		// fields set.
		if (null != resp && resp.length > 0)
		{
			// A nonzero status ends parsing and yields null rather than a partly filled object.
			if (0 != resp[index++])
			{
				return null;
			}
			
			// Java evaluates arguments left to right, so the two length bytes at positions 1 and 2
			// are consumed in order, and index ends at 3, the first SNR byte.
			int snrLen = LengthUtil.llvar2Len(resp[index++], resp[index++]);
			// A zero length leaves the field unset and index unmoved, so the next length is read
			// right after it.
			if (snrLen > 0)
			{
				byte[] snr = new byte[snrLen];
				System.arraycopy(resp, index, snr, 0, snrLen);
				uli.setSnr(snr);
				index += snrLen;
			}
			
			int atqaLen = LengthUtil.llvar2Len(resp[index++], resp[index++]);
			if (atqaLen > 0)
			{
				byte[] atqa = new byte[atqaLen];
				System.arraycopy(resp, index, atqa, 0, atqaLen);
				uli.setAtqa(atqa);
				index += atqaLen;
			}
			
			int sakLen = LengthUtil.llvar2Len(resp[index++], resp[index++]);
			if (sakLen > 0)
			{
				byte[] sak = new byte[sakLen];
				System.arraycopy(resp, index, sak, 0, sakLen);
				uli.setSak(sak);
				index += sakLen;
			}
			
			// A flag of 0 marks an Ultralight C card; any other value means a version field
			// follows.
			uli.setIsUltraLightC(0 == (0xFF&resp[index++]) ? true:false);
			
			/**
			 * 非 ULTRALIGHT C 卡时，其后跟有 LLVAR 编码的卡版本信息
			 */
			if (!uli.isUltraLightCCard())
			{
				int cardVersionLen = LengthUtil.llvar2Len(resp[index++], resp[index++]);
				if (cardVersionLen > 0)
				{
					byte[] cardVersion = new byte[cardVersionLen];
					System.arraycopy(resp, index, cardVersion, 0, cardVersionLen);
					uli.setCardVersionInfo(cardVersion);
				}
			}
		}
		
	    return (uli);
	}
	
	/**
	 * 写密钥
	 * @param keyLength 密钥长度: 16, 24, 32字节 
	 * @param cardKey   卡密钥
	 * @throws SDKException 
	 */
	public boolean writeKey (byte keyLength,  byte[] cardKey) throws SDKException
	{
		boolean isSuccess = false;
		
		byte[] transReq = {0x3c,0x03};
		// One byte for keyLength, two LLVAR length bytes, then the key; for example, a 16-byte key
		// gives 19 bytes and a null key gives 3.
		byte[] transRspParam = new byte[3+(null==cardKey?0:cardKey.length)];
		transRspParam[0] = keyLength;
		appendLLVARBuffer(transRspParam, 1, cardKey);

		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,3*1000,0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			throw new SDKException(rr.getRespCode());
		}
		
		// Any nonzero card status returns false instead of throwing.
		if (0 == rr.getParams()[0]) isSuccess = true;
		
		return (isSuccess);
	}
	
	/**
	 * 写页数据
	 * @param page 页号，64页 
	 * @param value 最多4字节
	 * @throws SDKException 
	 */
	public boolean writePage(byte page,  byte[] value) throws SDKException
	{
		boolean isSuccess = false;
		
		// Accepts 1 to 4 bytes, one page's worth; empty or longer input is rejected before
		// sending.
		if (null == value || 0 == value.length || value.length > 4)
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] transReq = {0x3c,0x04};
		// Always 5 bytes, so a shorter value leaves its tail zero; for example, {0x11,0x22} for
		// page 4 sends 04 11 22 00 00.
		byte[] transRspParam = new byte[5];
		transRspParam[0] = page;
		appandFIXEDBuffer(transRspParam, 1, value);
		
		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,2*1000,0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			throw new SDKException(rr.getRespCode());
		}
		
		if (0 == rr.getParams()[0]) isSuccess = true;
		
		return (isSuccess);
	}
	
	/**
	 * 读页数据
	 * @param page 页号，64页 
	 * @throws SDKException 
	 */
	public byte[] readPage (byte page) throws SDKException
	{
		byte[] pageData = null;
		
		byte[] transReq = {0x3c,0x05};
		byte[] transRspParam = {page};
		
		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,2*1000,0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			throw new SDKException(rr.getRespCode());
		}
		
		// A nonzero status returns null, so callers must check for null rather than catch an
		// exception.
		if (0 == rr.getParams()[0])
		{
			// Four data bytes taken from offset 1, after the status byte.
			pageData = getFIXBuffer(rr.getParams(),4,1).data;
		}
		
		return (pageData);
	}
	
	/**
	 * 设置永久加密
	 * @throws SDKException 
	 */
	public boolean setLock() throws SDKException
	{
		boolean isSuccess = false;
		
		byte[] transReq = {0x3c,0x06};
		RespResult rr = Transfer.getInstance().translate(transReq,null,3*1000,0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
		{
			throw new SDKException(rr.getRespCode());
		}
		
		// As in writeKey, a card refusal only returns false.
		if (0 == rr.getParams()[0]) isSuccess = true;
		
		return (isSuccess);
	}
}
