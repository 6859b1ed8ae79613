/*
 * Pairs the PIN string and KSN string returned by Dukpt.encryptPinblockCbc and encryptPinblockEcb.
 */
package com.welbera.smartpos.gmalgorithm;

public class PinResult {
	private String PIN;
	private String KSN;
	
	public PinResult(String PIN, String KSN) {
		this.PIN = PIN;
		this.KSN = KSN;
	}
	/**
	 * Package-private; copies both strings from the wrapped driver's PinResult getters.
	 */
	PinResult(com.evretec.smartposapi.gmalgorithm.PinResult pinResult) {
		this.PIN = pinResult.getPIN();
		this.KSN = pinResult.getKSN();
	}
	
	public String getPIN() {
		return PIN;
	}
	public String getKSN() {
		return KSN;
	}
	
	@Override
	public String toString() {
		return "PINResult [PIN=" + PIN + ", KSN=" + KSN + "]";
	}
	
}
