/*
 * Carries the outcome of online processing as SyncEmvCallback.onOnlineProc returns it: a result
 * code plus the field 55 and field 39 bytes.
 */
package com.welbera.smartpos.emv2;

public class EmvOnlineResult {
	private int resultCode;
	private byte[] field55;
	private byte[] Field39;
	
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public byte[] getField55() {
		return field55;
	}
	public void setField55(byte[] field55) {
		this.field55 = field55;
	}
	public byte[] getField39() {
		return Field39;
	}
	public void setField39(byte[] field39) {
		Field39 = field39;
	}

}
