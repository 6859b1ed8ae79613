/*
 * Gives the AT24Cxx card type its own entry point over the CardSearcher singleton. No passwords or
 * zones are involved, and every read and write uses the fixed area byte 0x01. Only the start
 * address is checked, against 0x0000 to 0x1FFF. Detection, power and stop calls pass
 * CardSearcher's results through unchanged.
 */
package com.welbera.smartposapi.card.logical;

import android.util.Log;

import com.welbera.data.bean.LogicCardType;
import com.welbera.exception.SDKException;
import com.welbera.impl.card.search.CardSearcher;

public class AT24CardReader {
	
	private static final String TAG = AT24CardReader.class.getSimpleName();
	
	private static AT24CardReader self = null;

	private AT24CardReader() {
		
	}
	
	/**
	 * Synchronized lazy creation, so there is one shared instance.
	 */
	public static synchronized AT24CardReader getInstance() {
		if (null == self) {
			self = new AT24CardReader();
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
		return CardSearcher.getInstance().detectCard(LogicCardType.LOGICAL_CARD_TYPE_AT24CXX.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 上电复位
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public int powerUp() throws SDKException{
		return CardSearcher.getInstance().activate(LogicCardType.LOGICAL_CARD_TYPE_AT24CXX.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	下电去活
	 * 函数使用说明：
	 *             
	 * @return
	 * @throws SDKException
	 */
	public int powerDown() throws SDKException{
		return CardSearcher.getInstance().deactivate(LogicCardType.LOGICAL_CARD_TYPE_AT24CXX.getLogicCardType());
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	读取该卡上指定地址指定长度的数据
	 * 函数使用说明：
	 *             
	 * @param address	数据偏移地址
	 * @param length	指定数据长度
	 * @return 读取的数据
	 */
	public byte[] readData(int address, int length){
		// Allows 0x2000 start addresses (0 to 8191); the length is not checked, so the read is not
		// bounded to that range by this method.
		if (address < 0x0000 || address > 0x1FFF) {
			Log.d(TAG, "readData: Invalid address = " + address);
			return null;
		}
		
		Log.d(TAG, "readData: address = " + address + ", length = " + length);
		
		// 0x01 is passed in the area position that the zoned readers fill from their callers.
		return CardSearcher.getInstance().readData(LogicCardType.LOGICAL_CARD_TYPE_AT24CXX.getLogicCardType(), (byte) 0x01, address, length);
	}
	
	/**
	 * 
	 * API接口功能简要描述： 	该卡上指定区域写入数据
	 * 函数使用说明：
	 *             
	 * @param address		数据偏移地址
	 * @param data			待写入的数据
	 * @return 写入成功返回true，否则返回false
	 * @throws SDKException
	 */
	public boolean writeData(int address, byte[] data) throws SDKException{
		// Null data is treated as length 0, but only for the log line; the null itself is still
		// forwarded.
		int length = (null == data) ? 0 : data.length;
		Log.d(TAG, "address = " + address + ", length = " + length);
		
		// Same start-address range as readData, checked after logging, so rejected calls are still
		// logged first.
		if (address < 0x0000 || address > 0x1FFF) {
			Log.d(TAG, "writeData: Invalid address = " + address);
			return false;
		}
		
		// Returns transmitWithLength's boolean directly, with the same fixed area byte 0x01 as
		// readData.
		return CardSearcher.getInstance().transmitWithLength(
			LogicCardType.LOGICAL_CARD_TYPE_AT24CXX.getLogicCardType(), 
			(byte) 0x01, 
			address, 
			data);
	}
	
	/**
	 * 停止寻卡
	 */
	public void stopSearchCard(){
		// Exceptions are printed and swallowed.
		try {
			CardSearcher.getInstance().stopSearch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
