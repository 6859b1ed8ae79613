/*
 * Blocking counterpart of AsyncEmvCallback: each kernel request returns its answer directly, as an
 * int code or a result object. It adds onOnlineProc, which returns the online processing result as
 * an EmvOnlineResult.
 */
package com.welbera.smartpos.emv2;

import com.welbera.middleware.emvl2lib.EmvAidCandidate;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.middleware.emvl2lib.EmvRiskManageResult;

public interface SyncEmvCallback {
	int aidSelect(EmvAidCandidate[] appList);
	int confirmEC();
	int panCofirm(byte[] data);
	int lcdMsg(byte[] data, byte[] left, boolean isOnline, int timeout);
	EmvOnlineResult onOnlineProc();
	EmvCallbackGetPinResult getPin(int offline, int subEnter);
    int accountTypeSelect();
    int certConfirm(byte[] certType, byte[] certNo);
    int issuerReference(byte[] AIP);
    EmvRiskManageResult termRiskManager(byte[] pan, int panSeqNo);
    void processResult(int result);
}
