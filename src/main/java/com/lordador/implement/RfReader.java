/*
 * Singleton implementing Reader on the Icc contactless slot, selected by the byte 4 passed to each
 * SDK call. poll looks for a card, active powers it up, transmit exchanges APDUs, and deactive
 * closes the slot. cancel() only raises a flag; the next check inside poll, active or transmit
 * returns -40004 and clears it. Other failures come back as -40007, or -40006 when a response is
 * too long for the caller's buffer.
 */
package com.lordador.implement;

import android.util.Log;

import com.lordador.callback.Reader;
import com.welbera.exception.SDKException;
import com.welbera.smartpos.card.RFSearchResult;
import com.welbera.smartpos.icc.Icc;

/**
 * RfReader类
 */
public class RfReader implements Reader {

	/**
	 * Shared across calls and updated after a successful poll, active or transmit, so the next
	 * transmit can log the gap since the last card operation.
	 */
	private static long lastTime = 0;
	private static volatile RfReader instance = null;
	private boolean cancel=false;
	private String TAG="RfReader";

	/**
	 * 获取RfReader实例对象
	 * 
	 * @return RfReader
	 */
	public static RfReader getInstance() {

		synchronized (RfReader.class) {
			if (instance == null)
				instance = new RfReader();
		}

		return instance;
	}

	@Override
	public int transmit(byte[] cmd, byte[] apduResponse, byte apduResponseLen) {
		// 交易中断处理
		if(cancel)
			cancel=false;
		int apduResonseSize;
		// Null or empty buffers give -40007; the response capacity is taken from
		// apduResponse.length.
		if(apduResponse==null || cmd==null || cmd.length == 0 || apduResponse.length == 0)
		{
			apduResonseSize = -40007;
		}else {
			try{
				long t=System.currentTimeMillis();
				if(lastTime!=0){
					Log.i(TAG,""+ (t - lastTime)+"");
				}
				byte[] result =  Icc.getInstance().IsoCommand((byte) 4, cmd);
				lastTime=System.currentTimeMillis();
				Log.i(TAG,"Transmit time:"+ ((System.currentTimeMillis() - t))+"");
				// A cancel raised while the command was in flight discards the response and
				// returns -40004.
				if(cancel){
					cancel=false;
					return 	-40004;
				}
				if (result == null) {
					apduResonseSize = -40007;
				} else
				{
					int resp_len = result.length;

					int maxlen = apduResponse.length;

					// A response longer than the buffer gives -40006; e.g. 258 bytes into a
					// 256-byte buffer. Otherwise the bytes are copied and their count is returned.
					if (maxlen < resp_len) {
						apduResonseSize = -40006;
					} else {
						System.arraycopy(result, 0, apduResponse, 0, resp_len);
						apduResonseSize=resp_len;
					}
				}
			}catch (SDKException e) {
				e.printStackTrace();
				apduResonseSize = -40007;
			}
		}
		Log.e("",""+apduResonseSize);
		return apduResonseSize;
	}

	@Override
	public int active() {
		int result=-40007;
		if(cancel){
			cancel=false;
			return 	-40004;
		}
		try {
			byte[] byte_s =	Icc.getInstance().init((byte) 4);
			if(cancel){
				cancel=false;
				return 	-40004;
			}
			// A null init result gives -2, while an SDKException leaves the initial -40007.
			if(byte_s!=null) {
				result=0;
				lastTime=System.currentTimeMillis();
			}else {
				result=-2;
			}
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return result;

	}

	@Override
	public int deactive() {
		// Returns 0 even when close throws, because the exception is only printed.
		int result = 0;
		try {
			Icc.getInstance().close((byte) 4);
		} catch (SDKException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public int poll(int waiting_time) {
		int result=-40007;
		if(cancel){
			cancel=false;
			return  -40004;
		}
		try {
			RFSearchResult rfSearchResult = Icc.getInstance().RF_Ready();
			if(cancel){
				cancel=false;
				return  -40004;
			}
			// Card type 0x14 counts as found and returns 0; a null result, any other type or an
			// SDKException leaves -40007.
			if(rfSearchResult!=null && rfSearchResult.getCaryType()==0x14){
				result=0;
				lastTime=System.currentTimeMillis();
			}else if(rfSearchResult!=null && rfSearchResult.getCaryType()==(byte)0x84){
				//双片
				result=-40002;
			}
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void cancel() {
		cancel=true;
	}
}
