/*
 * Holds a MAC and its KSN, filled through setters after no-argument construction; both stay null
 * until set.
 */
package com.welbera.data.bean;

public class MACResult {
	private String MAC;
	private String KSN;

	public String getMAC() {
		return MAC;
	}

	public void setMAC(String mac) {
		this.MAC = mac;
	}

	public String getKSN() {
		return KSN;
	}

	public void setKSN(String ksn) {
		this.KSN = ksn;
	}
	
	@Override
	public String toString() {
		return "MACResult [MAC=" + MAC + ", KSN=" + KSN + "]";
	}

}
