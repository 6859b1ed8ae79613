/*
 * Gives the SLE44X2 card type its own entry point over the CardSearcher singleton. It covers a
 * 256-byte main area under area byte 0x01 and a protected area under area byte 0x02. Reads and
 * writes to the main area are bounded so that address plus length never passes 256. Password
 * checking uses transmitPlain and returns its boolean, while password change, the retry counter
 * and the protected-area status go through communicate and require code 0. The remaining retry
 * count is decoded from the low three bits of the first returned byte.
 */
package com.welbera.smartposapi.card.logical;

import android.util.Log;

import com.welbera.data.bean.CommunicateResult;
import com.welbera.data.bean.LogicCardType;
import com.welbera.exception.SDKException;
import com.welbera.impl.card.search.CardSearcher;
import com.welbera.utils.StringUtil;

public class SIM4442CardReader {

	private static final String TAG = SIM4442CardReader.class.getSimpleName();
	
	private static SIM4442CardReader self = null;
	
	private SIM4442CardReader() {
		
	}
	
	/**
	 * Synchronized lazy creation of the shared instance.
	 */
	public static synchronized SIM4442CardReader getInstance() {
		if (null == self) {
			self = new SIM4442CardReader();
		}
		return self;
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	检测卡片
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public int searchCard() throws SDKException{
		return CardSearcher.getInstance().detectCard(LogicCardType.LOGICAL_CARD_TYPE_SLE44X2.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	上电复位
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public int powerUp() throws SDKException {
		return CardSearcher.getInstance().activate(LogicCardType.LOGICAL_CARD_TYPE_SLE44X2.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	下电去活
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public int powerDown() throws SDKException {
		return CardSearcher.getInstance().deactivate(LogicCardType.LOGICAL_CARD_TYPE_SLE44X2.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	读取该卡片指定区域的数据
	 * 函数使用说明：
	 *             
	 * @param address	读取数据的首地址
	 * @param length	数据长度
	 * @return
	 */
	public byte[] readData(int address, int length){
		// For example, address 250 with length 6 totals 256 and passes, while length 7 is
		// rejected; the address alone is not checked.
		if ((address + length) > 256) {
			Log.d(TAG, "readData: Access denied for out of range, address = " + address + ", length = " + length);
			return null;
		}
		
		// Fixed area byte 0x01 selects the main area, matching writeData.
		return CardSearcher.getInstance().readData(LogicCardType.LOGICAL_CARD_TYPE_SLE44X2.getLogicCardType(), (byte) 0x01, address, length);
	}
	
	/**
	 * 
	 * API接口功能简要描述：校验密码
	 * 函数使用说明：
	 *             
	 * @param password	密码
	 * @return
	 * @throws SDKException
	 */
	public boolean verifyPassword(byte[] password) throws SDKException{
		// Unlike the other password methods, this one returns transmitPlain's boolean directly and
		// does not check the password first.
		return CardSearcher.getInstance()
				.transmitPlain(
						LogicCardType.LOGICAL_CARD_TYPE_SLE44X2.getLogicCardType(), 
						(byte) 0x03, 
						password);
	}
	
	/**
	 * 
	 * API接口功能简要描述：修改密码
	 * 函数使用说明：
	 *             
	 * @param password	新密码
	 * @return
	 * @throws SDKException
	 */
	public boolean modifyPassword(byte[] password) throws SDKException{
		// Sends the fixed bytes 0x08 and 0x03 with the new password as given; only code 0 counts
		// as success.
		CommunicateResult communicateResult = CardSearcher.getInstance()
				.communicate(
						LogicCardType.LOGICAL_CARD_TYPE_SLE44X2.getLogicCardType(), 
						(byte) 0x08, 
						(byte) 0x03, 
						0x00, 
						0x00, 
						password);
		
		return 0 == communicateResult.getCode();
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	获取密码剩余重试次数
	 * 函数使用说明：
	 *             
	 * @return	小于0表示错误
	 * @throws SDKException
	 */
	public int getRemainCount() throws SDKException{
		// Asks for one byte with no payload, using the same 0x03 byte as the password calls.
		CommunicateResult communicateResult = CardSearcher.getInstance()
				.communicate(
						LogicCardType.LOGICAL_CARD_TYPE_SLE44X2.getLogicCardType(), 
						(byte) 0x01, 
						(byte) 0x03, 
						0x00, 
						0x01, 
						null);
		
		// Needs code 0 and at least one result byte; anything else gives -1, so the result is
		// always -1 or 0 to 3.
		if (0 == communicateResult.getCode() && null != communicateResult.getResult() && communicateResult.getResult().length > 0) {
			// Only bits 0 to 2 are kept, and each set bit counts as one try; for example, 0x05
			// (binary 101) gives 2, 0x07 gives 3 and 0x00 gives 0.
			byte first = (byte)(communicateResult.getResult()[0] & 0x07);
			int count = 0;
			
			Log.d(TAG, "getRemainCount: first = " + first);

			for (int i = 0; i < 3; i++) {
				if (0x01 == (first & 0x01)) {
					count++;
				}
				// After masking, the value is 0 to 7, so the signed shift never brings in sign
				// bits.
				first = (byte)(first >> 0x01);
			}
			
			Log.d(TAG, "getRemainCount: " + count);
			return count;
		}
		
		return -1;
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	写卡片指定区域的数据
	 * 函数使用说明：
	 *             
	 * @param address	写入数据的首地址
	 * @param data		待写入的数据
	 * @return
	 * @throws SDKException
	 */
	public boolean writeData(int address, byte[] data) throws SDKException{
		// Null data counts as length 0, so it passes the bound and is forwarded.
		int length = (null == data) ? 0 : data.length;
		
		// The same 256-byte bound as readData, applied to the data length.
		if ((address + length) > 256) {
			Log.d(TAG, "writeData: Access denied for out of range, address = " + address + ", length = " + length);
			return false;
		}
		
		return CardSearcher.getInstance()
			.transmitWithLength(
				LogicCardType.LOGICAL_CARD_TYPE_SLE44X2.getLogicCardType(), 
				(byte) 0x01, 
				address, 
				data);
	}
	
	/**
	 *  
	 * API接口功能简要描述： 	修改protected保护区的状态
	 * 函数使用说明：
	 *             
	 * @param address	地址
	 * @param data		待写入的状态数据
	 * @return
	 * @throws SDKException
	 */
	public boolean changeProtectedAreaStatus(int address, byte[] data) throws SDKException{
		// Allows addresses 0x00 to 0x1F, which is 32 positions; the data length is not checked
		// against this range.
		if (address < 0x00 || address > 0x1F) {
			Log.d(TAG, "changeProtectedAreaStatus: Invalid address, address = " + address + ", data = " + StringUtil.byte2HexStr(data));
			return false;
		}
		
		// Area byte 0x02 goes to the protected area, where the main-area writes use 0x01.
		return CardSearcher.getInstance()
			.transmitWithLength(
					LogicCardType.LOGICAL_CARD_TYPE_SLE44X2.getLogicCardType(), 
					(byte) 0x02, 
					address, 
					data);
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	读取protected保护区的状态
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public byte[] readProtectedAreaStatus() throws SDKException{
		// Requests one result with the bytes 0x01 and 0x02 and no payload.
		CommunicateResult communicateResult = CardSearcher.getInstance()
				.communicate(
						LogicCardType.LOGICAL_CARD_TYPE_SLE44X2.getLogicCardType(), 
						(byte) 0x01, 
						(byte) 0x02, 
						0x00, 
						0x01, 
						null);
		

		// On code 0, the result array is returned even if it is null or empty; any other code
		// gives null.
		if (0 == communicateResult.getCode()) {
			Log.d(TAG, "readProtectedAreaStatus: " + StringUtil.byte2HexStr(communicateResult.getResult()));
			return communicateResult.getResult();
		}
		
		return null;
	}
	
	/**
	 * 停止寻卡
	 */
	public void stopSearchCard(){
		// Exceptions are printed and swallowed, so stopping never throws to the caller.
		try {
			CardSearcher.getInstance().stopSearch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
