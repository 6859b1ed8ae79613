package com.welbera.command.rfconfig;

import com.welbera.command.CommandCodec;
import com.welbera.command.Transfer;
import com.welbera.data.bean.RespResult;
import com.welbera.exception.SDKException;

/**
 * Singleton codec for the 0x3a RF-driver commands; every call blocks on Transfer and throws
 * SDKException when the terminal response code is not OK.
 */
public class RfConfig extends CommandCodec {
	private static RfConfig instance = null;
	
	public static synchronized RfConfig getInstance(){
		if(null == instance){
			instance = new RfConfig();
		}
		return instance;
	}
	
	/**
	 * 取射频驱动支持卡类的状态
	 * @param cardType 卡类代码
	 * 0x01 ISO14443A TypeA 类卡
		0x02 ISO14443B TypeB 类卡
		0x03 TypeA、TypeB 双型卡
		0x04 ISO14443_3 类卡
		0x05 ISO14443_4 类卡
		0x06 MIFARE 类卡
		0x07 ULTRALIGHT 系列类卡
		0x08 DESRIRE 类卡
		0x09 MIFARE_PLUS 类卡
		0x0a MIFARE_SMART 类卡
	 * @return 状态值。
	 * 	0xfe: 读参数失败
	 *	 0x00: 射频驱动支持此卡类，未选中此卡片
	 *   0x01: 射频驱动不支持此卡类
	 *   0x02: 射频驱动支持此卡类，且选中此卡片，此时返回其后紧跟的卡类型代码
			0x03: 射频驱动连接卡片失败
	 */
	public int getStatus(byte cardType)throws SDKException{
		byte[] transReq = {0x3a,0x01};
		byte[] transRspParam = {cardType};
		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,3*1000,0);
		if(!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
			throw new SDKException(rr.getRespCode());
		// 0xFE stands for "no parameter data returned" and is reported only when the terminal sent
		// an empty or null parameter block.
		int status = 0xFE;
		byte[] resp = rr.getParams();
		if(null != resp && resp.length>0){
			// Masking keeps the status in 0..255 so 0xFE is not read as a negative byte.
			status = resp[0]&0xFF;
			// Status 0x02 is followed by the selected card type code, which is returned in place
			// of the status.
			if(status==0x02)
				return resp[1];
		}
		return status;
		
	}
	
	/**
	 * 读取寄存器
	 * @param readMode ‘1’= 读取RC531 寄存器内容;‘2’= 读取RC531 HASH 表内容
	 * @param regAddr 1 个字节地址，‘0x00’~ ‘0x3f’有效
	 * @return 1个字节读取的内容，无返回数据时为0xFE。
	 */
	public int getRegister(byte readMode,byte regAddr)throws SDKException{
		byte[] transReq = {0x3a,0x02};
		byte[] transRspParam = {readMode,regAddr};
		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,3*1000,0);
		if(!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
			throw new SDKException(rr.getRespCode());
		int resp = 0xFE;
		byte[] params = rr.getParams();
		if(null != params && params.length>0)
			resp = params[0]&0xFF;
		return resp;
	}
	
	/**
	 * 向未接触卡片发送指令
	 * @param cmdCategory ISO14443A 0x01
	 * 				   ISO14443B 0x02
	 *                  ISO14443_3 0x04
	 *                  ISO14443_4 0x05
	 * @param cardCode    ‘0x01’= Mifare 号
	 *					‘0x03’= ISO14443_3 系列
	 *					‘0x07’=ULTRALIGHT 系列
	 *					‘0x09’=MIFARE_PLUS号
	 *					‘0x0A’=MIFARE_SMART号
	 * @param cardBaud   请求第3字节
	 * @param param1     2字节定长参数
	 * @param param2	 2字节定长参数
	 * @param cardResponseData 以LLVAR编码发送的数据
	 * @return   终端返回的参数数据
	 */
	public byte[] transceive(byte cmdCategory,byte cardCode,byte cardBaud,byte[] param1,byte[] param2,byte[] cardResponseData)throws SDKException{
		byte[] transReq = {0x3a,0x03};
		// Both fixed parameters must be exactly 2 bytes, because the request layout uses fixed
		// offsets.
		if(null == param1 || param1.length != 2)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		if(null == param2 || param2.length != 2)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		
		// Request size is the data length plus 9: 3 header bytes, 2 + 2 fixed bytes and a 2-byte
		// LLVAR length. For example, 5 data bytes give a 14-byte request.
		int size = (null==cardResponseData)?0:cardResponseData.length;
		size +=9;
		byte[] transRspParam = new byte[size];
		
		transRspParam[0] = cmdCategory;
		transRspParam[1] = cardCode;
		transRspParam[2] = cardBaud;
		
		int index = 3;
		// param1 goes to offsets 3..4 and param2 to 5..6, and the LLVAR field starts at 7.
		index = appandFIXEDBuffer(transRspParam,index,param1);
		index = appandFIXEDBuffer(transRspParam,index,param2);
		
		appendLLVARBuffer(transRspParam,index,cardResponseData);
		
		RespResult rr = Transfer.getInstance().translate(transReq,transRspParam,3*1000,0);
		if(!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rr.getRespCode()))
			throw new SDKException(rr.getRespCode());
		// Parameters are returned raw, with no card status byte checked here.
		return rr.getParams();
	}

}
