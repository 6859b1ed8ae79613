/*
 * Wraps an underlying contactless card driver as a lazily created singleton and forwards search,
 * power, exchange and close calls to it. Each public operation first checks
 * DeviceMaster.mSu806Device and throws UnsupportedOperationException when it is set, because the
 * wrapped driver is only obtained when that flag was false at construction. Anonymous adapters
 * pass search results through field by field. Checked errors from the driver are rethrown as this
 * SDK's SDKException with the same error code.
 */
package com.welbera.smartpos.card.rf;

import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;

public class NfcDriver {
	/**
	 * Volatile, so the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile NfcDriver self = null;
	/**
	 * Stays null when mSu806Device is set at construction; the guard at the top of each method
	 * keeps it from being used then.
	 */
	private com.evretec.smartposapi.card.rf.NfcDriver mEvretecNfcDriver;
	
	public static final int SUCCESS  = 0;
	public static final int FAIL  = -1;
	
	public static final byte CARD_TYPE_RF_NFC = (byte)0x01;
	
	private NfcDriver() {
		if (!DeviceMaster.mSu806Device) {
			mEvretecNfcDriver = com.evretec.smartposapi.card.rf.NfcDriver.getInstance();
		}
	}


	/**
	 *  获取实例
	 * @return 
	 */
	public static NfcDriver getInstance() {
		// The first check skips locking once the instance exists. The second check, inside the
		// lock, stops two threads that both saw null from each building a driver.
		if (null == self) {
			synchronized (NfcDriver.class) {
				if (null == self) {
					self = new NfcDriver();
				}
			}
		}
		return self;
	}


	/**
	 *  检测卡
	 * @param timeout
	 * @param listener
	 */
	public void checkCard(int timeout,final NfcSearchCallback listener) {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		}
		// This adapter relays every search result field unchanged to listener, on whatever thread
		// the driver calls it from.
		final com.evretec.smartposapi.card.rf.NfcSearchCallback mEvretecNfcSearchCallback = new com.evretec.smartposapi.card.rf.NfcSearchCallback() {
			@Override
			public void onSearchResult(int result, int cardType, byte[] uid, byte[] atqa, byte[] sak) {
				listener.onSearchResult(result, cardType, uid, atqa, sak);
			}
		};
		mEvretecNfcDriver.checkCard(timeout, mEvretecNfcSearchCallback);
	}
	
	
	/**
	 * 关闭射频读卡器
	 */
	public void closeCardReader() {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		}
		mEvretecNfcDriver.closeCardReader();
	}
	
	
	/**
	 *  判断射频卡是否存在
	 * @param cardType
	 * @return
     * @throws SDKException
     */
	public boolean nfcCardexist(byte cardType) throws SDKException {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		}
		try {
			return mEvretecNfcDriver.nfcCardexist(cardType);
		} catch (com.evretec.exception.SDKException e) {
			// Prints the trace and rethrows with only the error code, so the original exception is
			// not kept as the cause.
			e.printStackTrace();
			throw new SDKException(e.getErrCode());
		}
	}


	/**
	 * 核心传输数据模块
	 * @param cardType
	 * @param sendData
	 * @return
	 * @throws SDKException
     */
	public NfcCommInfo nfcComm(byte cardType, byte[] sendData) throws SDKException {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		}
		try {
			com.evretec.smartposapi.card.rf.NfcCommInfo nfcCommInfo = mEvretecNfcDriver.nfcComm(cardType, sendData);
			// A null reply from the driver stays null rather than becoming an empty NfcCommInfo,
			// so callers must check before reading code or data.
			return (null != nfcCommInfo) ?  new NfcCommInfo(nfcCommInfo) : null;
		} catch (com.evretec.exception.SDKException e) {
			e.printStackTrace();
			throw new SDKException(e.getErrCode());
		}
	}


	/**
	 * RF卡下电操作
	 * @param cardType
	 * @return
	 */
	public boolean nfcPowerOff(byte cardType) throws SDKException {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		}
		try {
			return mEvretecNfcDriver.nfcPowerOff(cardType);
		} catch (com.evretec.exception.SDKException e) {
			e.printStackTrace();
			throw new SDKException(e.getErrCode());
		}
	}


	/**
	 *  RF卡上电操作
	 * @param cardType
	 * @return
	 * @throws SDKException
     */
	public boolean nfcPowerOn(byte cardType) throws SDKException {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		}
		try {
			return mEvretecNfcDriver.nfcPowerOn(cardType);
		} catch (com.evretec.exception.SDKException e) {
			e.printStackTrace();
			throw new SDKException(e.getErrCode());
		}
	}


	/**
	 * 设置射频搜卡结果的回调
	 * @param nfcSearchCallback
     */
	public void setRfSearchCallback(final NfcSearchCallback nfcSearchCallback) {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		}

		// Uses the same field-by-field adapter as checkCard, but hands it to setRfSearchCallback
		// instead of to a single checkCard call.
		final com.evretec.smartposapi.card.rf.NfcSearchCallback mEvretecNfcSearchCallback = new com.evretec.smartposapi.card.rf.NfcSearchCallback() {
			@Override
			public void onSearchResult(int resultCode, int cardType, byte[] uid, byte[] atqa, byte[] sak) {
				nfcSearchCallback.onSearchResult(resultCode, cardType, uid, atqa, sak);
			}
		};
		mEvretecNfcDriver.setRfSearchCallback(mEvretecNfcSearchCallback);
	}


	/**
	 * 开始检测卡
	 * @param cardTypeIndex
     */
	public void startSearchCard(int cardTypeIndex) {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		}
		
		// cardTypeIndex is passed straight through; CARD_TYPE_RF_NFC is the only card type
		// constant this class defines.
		mEvretecNfcDriver.startSearchCard(cardTypeIndex);
	}
	
	
	/**
	 * 取消搜卡
	 * @param cardType
     */
	public void stopSearch(int cardType) {
		if (DeviceMaster.mSu806Device) {
			throw new UnsupportedOperationException("Unsupported");
		}
		
		mEvretecNfcDriver.stopSearch(cardType);
	}

}
