/*
 * Gives the AT88SC102 card type its own entry point over the shared CardSearcher singleton, and
 * passes the LogicCardType.LOGICAL_CARD_TYPE_AT88SC102 value on every call. Detection, power and
 * stop calls hand back CardSearcher's result unchanged. Password and erase calls go through
 * communicate, and a result code of 0 becomes true. Reads and writes go through readData and
 * transmitWithLength after a local range check on the area byte. Failed parameter checks log and
 * return false or null before the card is touched. The class keeps no state besides its lazily
 * created instance, and it does not enforce any call order itself.
 */
package com.welbera.smartposapi.card.logical;

import android.util.Log;

import com.welbera.data.bean.CommunicateResult;
import com.welbera.data.bean.LogicCardType;
import com.welbera.exception.SDKException;
import com.welbera.impl.card.search.CardSearcher;

public class AT102CardReader {
	
	private static final String TAG = AT102CardReader.class.getSimpleName();
	
	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static AT102CardReader self = null;
	
	private AT102CardReader() {
		
	}
	
	/**
	 * Synchronized so that two threads cannot both see null and each create an instance.
	 */
	public static synchronized AT102CardReader getInstance() {
		if (null == self) {
			self = new AT102CardReader();
		}
		return self;
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	活卡检测
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public int searchCard() throws SDKException{
		// Returns CardSearcher's int unchanged; this class does not interpret it.
		return CardSearcher.getInstance().detectCard(LogicCardType.LOGICAL_CARD_TYPE_AT88SC102.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 		响应复位
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public int powerUp() throws SDKException{
		return CardSearcher.getInstance().activate(LogicCardType.LOGICAL_CARD_TYPE_AT88SC102.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 		下电去活
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public int powerDown() throws SDKException{
		return CardSearcher.getInstance().deactivate(LogicCardType.LOGICAL_CARD_TYPE_AT88SC102.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 					校验密码
	 * 函数使用说明：
	 *             
	 * @param password	校验密码
	 * @return
	 * @throws SDKException
	 */
	public boolean verifyPassword(byte[] password) throws SDKException{
		// A null or zero-length password logs and returns false without any card traffic, so the
		// caller gets the same false as a rejected password.
		if (null == password || password.length <= 0) {
			Log.d(TAG, "verifyPassword: password is empty !");
			return false;
		}
		
		// Sends the fixed bytes 0x04 and 0x09 with both int arguments set to 0 and the password as
		// payload.
		CommunicateResult communicateResult = CardSearcher.getInstance().communicate(
			LogicCardType.LOGICAL_CARD_TYPE_AT88SC102.getLogicCardType(), 
			(byte) 0x04, 
			(byte) 0x09, 
			0x00, 
			0x00, 
			password);
		
		// Only code 0 counts as success, and any data in the result is ignored.
		return 0 == communicateResult.getCode();
	}
	
	/**
	 * 
	 * API接口功能简要描述： 					修改密码
	 * 函数使用说明：
	 *             
	 * @param password	新密码
	 * @return
	 * @throws SDKException
	 */
	public boolean modifyPassword(byte[] password) throws SDKException{
		// The new password is forwarded as given, with the fixed bytes 0x02 and 0x09 and the int
		// arguments 0x0A and 0x02.
		CommunicateResult communicateResult = CardSearcher.getInstance().communicate(
			LogicCardType.LOGICAL_CARD_TYPE_AT88SC102.getLogicCardType(), 
			(byte) 0x02, 
			(byte) 0x09, 
			0x0A, 
			0x02, 
			password);
		
		return 0 == communicateResult.getCode();
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	擦除指定应用区域
	 * 函数使用说明：
	 *             
	 * @param applicationZone	待擦除的应用区域（7或8）
	 * @param password			密码
	 * @return
	 * @throws SDKException
	 */
	public boolean eraseApplicationZone(byte applicationZone, byte[] password) throws SDKException{
		// Only the values 7 and 8 pass; for example, 9 logs and returns false before the password
		// is checked.
		if (0x07 != applicationZone && 0x08 != applicationZone) {
			Log.d(TAG, "eraseApplicationZone: invalid applicationZone param !");
			return false;
		}
		
		if (null == password || password.length <= 0) {
			Log.d(TAG, "eraseApplicationZone: password is empty !");
			return false;
		}
		
		Log.d(TAG, "eraseApplicationZone: applicationZone = " + applicationZone);
		// The zone number goes in the second byte position, where verifyPassword sends 0x09.
		CommunicateResult communicateResult = CardSearcher.getInstance().communicate(
			LogicCardType.LOGICAL_CARD_TYPE_AT88SC102.getLogicCardType(), 
			(byte) 0x10, 
			applicationZone, 
			0x00, 
			0x00, 
			password);
		
		return 0 == communicateResult.getCode();
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	读取指定区域的数据
	 * 函数使用说明：
	 *             
	 * @param cardArea	区域地址
	 * @param address	待读取的起始地址
	 * @param length	待读取的长度
	 * @return 读取的数据
	 */
	public byte[] readData(byte cardArea, int address, int length){

		// Accepts areas 0x04 through 0x09; because byte is signed, negative values also fall below
		// 0x04 and are rejected. The address and length are not checked here.
		if (cardArea < 0x04 || cardArea > 0x09) {
			Log.d(TAG, "readData: invalid cardArea param !");
			return null;
		}

		// Returns whatever CardSearcher gives back, so a null result may come from this check or
		// from the lower layer.
		return CardSearcher.getInstance().readData(LogicCardType.LOGICAL_CARD_TYPE_AT88SC102.getLogicCardType(), cardArea, address, length);
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	指定区域写入数据
	 * 函数使用说明：
	 *             
	 * @param cardArea	区域地址
	 * @param address	待写入的起始地址
	 * @param data		待写入的数据
	 * @return
	 * @throws SDKException
	 */
	public boolean writeData(byte cardArea, int address, byte[] data) throws SDKException{
		// The write range, 0x07 to 0x09, is narrower than the read range, so areas 0x04 to 0x06
		// pass readData but are refused here.
		if (cardArea < 0x07 || cardArea > 0x09) {
			Log.d(TAG, "writeData: invalid cardArea param !");
			return false;
		}
		
		Log.d(TAG, "writeData: cardArea = " + cardArea + ", address = " + address);
		// The boolean from transmitWithLength is returned directly; the address and data are
		// forwarded without checks.
		return CardSearcher.getInstance().transmitWithLength(
			LogicCardType.LOGICAL_CARD_TYPE_AT88SC102.getLogicCardType(), 
			cardArea, 
			address, data);
	}
	
	/**
	 * 停止寻卡
	 */
	public void stopSearchCard(){
		// Any exception is printed and swallowed, so the caller never learns that stopping failed.
		try {
			CardSearcher.getInstance().stopSearch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
