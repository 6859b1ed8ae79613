package com.welbera.smartposapi.emv2;

import com.welbera.middleware.emvl2lib.EmvAidCandidate;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.smartposapi.bean.EmvOnlineResult;

/**
 * Application-side hooks for the EMV transaction steps. Methods returning int report 0 on success
 * and 1 on failure; getPin and onOnlineProc hand back result objects instead.
 */
public interface SyncEmvCallback {
	
	/**
	 * @param candidate selectable application information
	 * @return 0: success
	 * 		   1 : failed
	 */
	int aidSelect(EmvAidCandidate[] candidate);
	

	/** 
	 * at this step return to SDK, EMV will continue 
	 * this function is for pinpad operation
	 */
	EmvCallbackGetPinResult getPin(int type,int countLeft);
	
	/**
	 * Online processing step; returns the online result
	 */
	EmvOnlineResult onOnlineProc();
	
	/**
	 * Transaction finished
	 * @param evmReuslt the evm result
	 */
	void processResult(int evmReuslt);
	
	/**
	 * @param panInfo contain pan and pan_sn
	 * @return 0: success
	 * 		   1 : failed
	 */
	int panCofirm(byte[] panInfo);
	
	/**
	 * 
	 * @param certType certificate type
	 * @param certInfo certificate information
	 * @return 0: success
	 * 		   1 : failed
	 */
	int certConfirm(byte[] certType,byte[] certInfo);
}
