/*
 * Pairs a ciphertext with its KSN; both are set once in the constructor and, with no setters,
 * cannot change afterwards.
 */
package com.welbera.data.bean;

public class EncryptDataResult {
	private String ciphertext;
	private String KSN;
	
	public EncryptDataResult(String ciphertext, String ksn) {
		this.ciphertext = ciphertext;
		this.KSN = ksn;
	}
	
	public String getCiphertext() {
		return ciphertext;
	}
	public String getKSN() {
		return KSN;
	}
	
	@Override
	public String toString() {
		return "EncryptDataResult [ciphertext=" + ciphertext + ", KSN=" + KSN + "]";
	}
	
}
