/*
 * Adapts the EMV kernel's driver callbacks to the Icc singleton, sending contact-card calls to
 * slot 0 and contactless calls to slot 4. Each method logs, calls Icc and turns the outcome into
 * an int: 0 or a byte count on success, negative codes on failure. The presence checks return 1 or
 * 0 instead. The class keeps no state of its own.
 */
package com.welbera.smartposapi.emv2;

import android.util.Log;

import com.welbera.exception.SDKException;
import com.welbera.middleware.emvl2lib.EmvDriverCallback;
import com.welbera.smartpos.card.RFSearchResult;
import com.welbera.smartpos.icc.Icc;

public class NativeEmvDriverCallback implements EmvDriverCallback {
	
	private static final String TAG = "NativeEmvDriverCallback";

	@Override
	public int ICCPowerDown() {
		Log.d(TAG, "ICCPowerDown");
		// -1 survives only if close throws; -2 means close reported false.
		int ret = -1;
		try {
			boolean isSuccess = Icc.getInstance().close((byte) 0);
			ret = isSuccess ? 0 : -2;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int ICCPowerOn() {
		Log.d(TAG, "ICCPowerOn");
		int ret = -1;
		try {
			byte atr[] = Icc.getInstance().init((byte) 0);
			ret = atr == null ? -2 : 0;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int ICCApduExchange(byte[] send, byte[] recv) {
		Log.d(TAG, "ICCApduExchange");
		int ret = -1;
		// Null or empty buffers give -2 without touching the card.
		if(recv == null || send == null || send.length == 0 || recv.length == 0){
			ret = -2;
		}else{	
			try {
				byte[] rsp = Icc.getInstance().IsoCommand((byte) 0, send);
				if (rsp == null) {
					ret = -3;
				} else {
					int recvLen = rsp.length;
					int rspLen = recv.length;
					Log.e("IsoCommand", "recvLen:" + recvLen);
					Log.e("IsoCommand", "rspLen:" + rspLen);
					// recv belongs to the caller; a 20-byte response into a 16-byte recv copies
					// nothing and gives -4, otherwise the return is the number of bytes written
					// and the rest of recv is left as it was.
					if (rspLen < recvLen) {
						ret = -4;
					} else {
						System.arraycopy(rsp, 0, recv, 0, recvLen);
						ret = recvLen;
					}
				}
			} catch (SDKException e) {
				e.printStackTrace();
				// -5 keeps a thrown error apart from -3, a null response.
				ret = -5;
			}
		}
		return ret;
	}

	@Override
	public int RFApduExchange(byte[] send, byte[] recv) {
		Log.d(TAG, "RFApduExchange");
		int ret = -1;
		if(recv == null || send == null || send.length == 0 || recv.length == 0){
			ret = -2;
		}else{	
			try {			
				// Same flow as ICCApduExchange but on slot 4, without the length logging.
				byte[] rsp = Icc.getInstance().IsoCommand((byte) 4, send);
				if (rsp == null) {
					ret = -3;
				} else {
					int recvLen = rsp.length;
					int rspLen = recv.length;
					if (rspLen < recvLen) {
						ret = -4;
					} else {
						System.arraycopy(rsp, 0, recv, 0, recvLen);
						ret = recvLen;
					}
				}
			} catch (SDKException e) {
				e.printStackTrace();	
				ret = -5;
			} 
		}
		return ret;
	}

	@Override
	public int RFPowerDown() {
		Log.d(TAG, "RFPowerDown");
		int ret = -1;
		try {
			boolean isSuccess = Icc.getInstance().close((byte) 4);
			ret = isSuccess ? 0 : -2;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int RFPowerUp() {
		Log.d(TAG, "RFPowerUp");
		int ret = -1;
		try {
			byte atr[] = Icc.getInstance().init((byte) 4);
			ret = atr == null ? -2 : 0;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 1: card inserted
	 * 0: card removed
	 */
	@Override
	public int ICCardPresent() {
		Log.d(TAG, "ICCardPresent");
		// Starts at 0 so an exception reads as no card.
		int ret = 0;
		try {
			int state = Icc.getInstance().Icc_Ready();
			Log.d(TAG, "Icc_Ready:" + state);
			// Only state 2 counts as inserted.
			ret = (state == 2) ? 1 : 0;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 1: card on
	 * 0: card off
	 */
	@Override
	public int PiccPresent() {
		Log.d(TAG, "PiccPresent");
		int ret = 0;
		try {
			RFSearchResult rs = Icc.getInstance().RF_Ready();
			if (rs == null) {
				// A null search result reads as no card.
				return ret;
			}
			Log.d(TAG, "RF_Ready:" + (int) rs.getCode());
			// Both code 0x04 and code 0x00 count as present; any other code gives 0.
			ret = (rs.getCode() == 0x04|| rs.getCode() == 0x00) ? 1 : 0;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int PiccActivate() {
		Log.d(TAG, "PiccActivate");
		int ret = -1;
		try {
			// Same call as RFPowerUp, but a null result gives -1 rather than -2.
			byte desb[] = Icc.getInstance().init((byte) 4);
			ret = desb != null ? 0 : -1;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int PiccDeselect() {
		Log.d(TAG, "PiccDeselect");
		int ret = -1;
		try {
			boolean isSuccess = Icc.getInstance().close((byte) 4);
			// Mirrors RFPowerDown, except that close returning false gives -1 instead of -2.
			ret = isSuccess ? 0 : -1;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
