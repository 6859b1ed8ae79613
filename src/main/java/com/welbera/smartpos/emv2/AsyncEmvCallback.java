/*
 * Asynchronous EMV kernel callbacks. Each request method gets an EmvL2 handler object and reports
 * its answer through that handler instead of returning it. processResult delivers the final result
 * code.
 */
package com.welbera.smartpos.emv2;

import com.welbera.middleware.emvl2lib.EmvAidCandidate;

public interface AsyncEmvCallback {
    void aidSelect(EmvAidCandidate[] appList, EmvL2.AidSelectHandler result);

    void confirmEC(EmvL2.ConfirmEcHandler result);

    void panConfirm(byte[] data, EmvL2.PanConfirmHandler result);

    void lcdMsg(byte[] data, byte[] left, boolean isOnline, int timeout, EmvL2.LcdMsgHandler result);

    void getPin(int offline, int subEnter, EmvL2.GetPinHandler result);

    void accountTypeSelect(EmvL2.AccountTypeSelectHandler result);

    void certConfirm(byte[] certType, byte[] certNo, EmvL2.CertConfirmHandler result);

    void issuerReference(byte[] AIP, EmvL2.IssuerReferenceHandler result);

    void termRiskManager(byte[] pan, int panSeqNo, EmvL2.TermRiskManageHandler result);

    void processResult(int result);
}
