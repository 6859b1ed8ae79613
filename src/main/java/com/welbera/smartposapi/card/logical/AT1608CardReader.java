/*
 * Gives the AT88SC1608 card type its own entry point over the CardSearcher singleton, with eight
 * user zones numbered 0x10 to 0x17. Every zone method first checks that the zone is in that range.
 * Password checks pick read or write with the verifyType byte and succeed only on result code 0.
 * Reads and writes also bound address plus length to 0x100 bytes, so a request cannot cross the
 * end of a zone. Invalid input logs and returns false or null before any card call.
 */
package com.welbera.smartposapi.card.logical;

import android.util.Log;

import com.welbera.data.bean.CommunicateResult;
import com.welbera.data.bean.LogicCardType;
import com.welbera.exception.SDKException;
import com.welbera.impl.card.search.CardSearcher;

public class AT1608CardReader {

	private static final String TAG = AT1608CardReader.class.getSimpleName();
	
	/**
	 * These eight values match the 0x10 to 0x17 range checked by verifyPassword, readData and
	 * writeData.
	 */
	public static final byte USER_ZONE_0 = 0x10;
	public static final byte USER_ZONE_1 = 0x11;
	public static final byte USER_ZONE_2 = 0x12;
	public static final byte USER_ZONE_3 = 0x13;
	public static final byte USER_ZONE_4 = 0x14;
	public static final byte USER_ZONE_5 = 0x15;
	public static final byte USER_ZONE_6 = 0x16;
	public static final byte USER_ZONE_7 = 0x17;
	
	/**
	 * The only two values verifyPassword accepts; the chosen value is sent as the command byte.
	 */
	public static final byte VERIFY_READ_PASSWORD = 0x03;
	public static final byte VERIFY_WRITE_PASSWORD = 0x05;
	
	private static AT1608CardReader self = null;
	
	private AT1608CardReader() {
		
	}
	
	public static synchronized AT1608CardReader getInstance() {
		if (null == self) {
			self = new AT1608CardReader();
		}
		return self;
	}
	
	/**
	 * 
	 * API接口功能简要描述： 检测卡片
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public int searchCard() throws SDKException{
		return CardSearcher.getInstance().detectCard(LogicCardType.LOGICAL_CARD_TYPE_AT88SC1608.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 激活卡片
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public int powerUp() throws SDKException{
		return CardSearcher.getInstance().activate(LogicCardType.LOGICAL_CARD_TYPE_AT88SC1608.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 下电
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public int powerDown() throws SDKException{
		return CardSearcher.getInstance().deactivate(LogicCardType.LOGICAL_CARD_TYPE_AT88SC1608.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 验证指定用户区域的读密码或写密码
	 * 函数使用说明：
	 *             
	 * @param userZone		用户区域号（0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17）
	 * @param verifyType	命令类型，0x03（验证读密码）；0x05（验证写密码）
	 * @param password		密码数据
	 * @return 若该命令成功执行，则返回值为true，失败则返回false
	 * @throws SDKException
	 */
	public boolean verifyPassword(byte userZone, byte verifyType, byte[] password) throws SDKException{
		// A signed byte outside 0x10 to 0x17, negatives included, is rejected before the other
		// checks run.
		if (userZone < 0x10 || userZone > 0x17) {
			Log.d(TAG, "verifyPassword: Invalid user zone parameter >> " + userZone);
			return false;
		}
		
		if (verifyType != VERIFY_READ_PASSWORD && verifyType != VERIFY_WRITE_PASSWORD) {
			Log.d(TAG, "verifyPassword: Invalid verifyType parameter >> " + verifyType);
			return false;
		}
		
		if (null == password || password.length <= 0) {
			Log.d(TAG, "verifyPassword: password is empty !");
			return false;
		}
		
		// The verify type goes in the first byte position and the zone in the second, with both
		// int arguments set to 0.
		CommunicateResult result = CardSearcher.getInstance().communicate(
						LogicCardType.LOGICAL_CARD_TYPE_AT88SC1608.getLogicCardType(), 
						verifyType, 
						userZone, 
						0x00, 
						0x00, 
						password);
		
		// Any non-zero code, including a rejected password, gives false.
		return 0x00 == result.getCode();
	}
	
	/**
	 * 
	 * API接口功能简要描述： 读取该卡片指定用户区域的数据
	 * 函数使用说明：
	 *             
	 * @param userZone	用户区域号（0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17）
	 * @param address	读取数据的首地址
	 * @param length	数据长度
	 * @return	返回实际读取的数据
	 */
	public byte[] readData(byte userZone, int address, int length){
		if (userZone < 0x10 || userZone > 0x17) {
			Log.d(TAG, "readData: Invalid user zone parameter >> " + userZone);
			return null;
		}
		
		// The end of the read may reach 0x100 but not pass it; for example, address 0xF0 with
		// length 0x10 totals 0x100 and passes, while length 0x11 is rejected.
		if ((address + length) > 0x100) {
			Log.d(TAG, "readData: Address out of range, address = " + address + ", length = " + length);
			return null;
		}
		
		// Returns CardSearcher's array as is; null can mean a failed check here or a null from the
		// lower layer.
		return CardSearcher.getInstance().readData(LogicCardType.LOGICAL_CARD_TYPE_AT88SC1608.getLogicCardType(), userZone, address, length);
	}
	
	/**
	 * 
	 * API接口功能简要描述： 对指定用户区域写入数据
	 * 函数使用说明：
	 *             
	 * @param userZone	用户区域号（0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17）
	 * @param address	写入数据的首地址
	 * @param data		待写入的数据(最大长度为256字节)
	 * @return
	 * @throws SDKException
	 */
	public boolean writeData(byte userZone, int address, byte[] data) throws SDKException{
		if (userZone < 0x10 || userZone > 0x17) {
			Log.d(TAG, "writeData: Invalid user zone parameter >> " + userZone);
			return false;
		}
		
		// The start address must lie within one 256-byte zone, 0x00 to 0xFF.
		if (address < 0x00 || address > 0xFF) {
			Log.d(TAG, "writeData: Invalid address = " + address);
			return false;
		}
		
		// Null data counts as length 0, so it passes the range check and is forwarded as null.
		int dataLength = (null == data) ? 0 : data.length;
		// For example, address 0xFF with 2 bytes totals 0x101 and is refused, while 1 byte totals
		// 0x100 and is allowed.
		if ((address + dataLength) > 0x100) {
			Log.d(TAG, "writeData: Out of user zone range, address = " + address + ", length = " + dataLength);
			return false;
		}
		
		return CardSearcher.getInstance().transmitWithLength(
			LogicCardType.LOGICAL_CARD_TYPE_AT88SC1608.getLogicCardType(), 
			userZone, 
			address, 
			data);
	}
	
	/**
	 * 停止寻卡
	 */
	public void stopSearchCard(){
		// Exceptions are printed and swallowed, not rethrown.
		try {
			CardSearcher.getInstance().stopSearch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
