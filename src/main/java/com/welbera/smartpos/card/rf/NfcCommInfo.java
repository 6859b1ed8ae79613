/*
 * Holds the status byte and payload of one NFC exchange, as NfcDriver.nfcComm returns it; code
 * starts at -1 and data at null.
 */
package com.welbera.smartpos.card.rf;

public class NfcCommInfo {
	/** 失败	 */
	private byte code = -1;
	private byte[] data = null;
	
	public NfcCommInfo() {
		
	}
	
	/**
	 * Package-private; fills both fields from the getters of the wrapped driver's reply object.
	 */
	NfcCommInfo(com.evretec.smartposapi.card.rf.NfcCommInfo mEvretecNfcCommInfo) {
		this.code = mEvretecNfcCommInfo.getCode();
		this.data = mEvretecNfcCommInfo.getData();
	}

	public byte getCode() {
		return code;
	}
	public void setCode(byte code) {
		this.code = code;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
}
