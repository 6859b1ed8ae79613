/*
 * Holds the data of one card read: the card number, three tracks in plain and encrypted form, the
 * valid date, the service code, a result code per track and a key serial number. Every String
 * field starts null and each result code starts at -1, so a fresh object reads as nothing set. The
 * copy constructor transfers every field, and toString prints them all.
 */
package com.welbera.data.bean;

public class CardInfo {

	private String cardNo = null;
	
	private String tk1 = null;
	private String tk2 = null;
	private String tk3 = null;
	
    private String encryptedTk1 = null;
    private String encryptedTk2 = null;
    private String encryptedTk3 = null;
    
	private String validDate = null;
	
	private String serviceCode = null;
	
	/**
	 * -1 is the start value of all three result codes. It stays until the matching
	 * setTkNValidResult writes another value, and the copy constructor carries it over unchanged.
	 */
	private int tk1ValidResult = -1;
	private int tk2ValidResult = -1;
	private int tk3ValidResult = -1;

	/**
	 * Read and written only through getDupktKSN and setDupktKSN; there is no getKsn/setKsn pair.
	 */
	private String ksn = null;
	
	public CardInfo() {
	}

	/**
	 * Copies every field of another read (the facade's and the other device's CardInfo are made so).
	 */
	public CardInfo(CardInfo other) {
		// Reads other's private fields directly, which Java allows within the same class; a null
		// argument throws NullPointerException at this first access.
		cardNo = other.cardNo;
		tk1 = other.tk1;
		tk2 = other.tk2;
		tk3 = other.tk3;
		encryptedTk1 = other.encryptedTk1;
		encryptedTk2 = other.encryptedTk2;
		encryptedTk3 = other.encryptedTk3;
		validDate = other.validDate;
		serviceCode = other.serviceCode;
		tk1ValidResult = other.tk1ValidResult;
		tk2ValidResult = other.tk2ValidResult;
		tk3ValidResult = other.tk3ValidResult;
		ksn = other.ksn;
	}

	public String getCardNo() {
		return cardNo;
	}
	
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	
	public String getTk1() {
		return tk1;
	}
	
	public void setTk1(String tk1) {
		this.tk1 = tk1;
	}
	
	public String getTk2() {
		return tk2;
	}
	
	public void setTk2(String tk2) {
		this.tk2 = tk2;
	}
	
	public String getTk3() {
		return tk3;
	}
	
	public void setTk3(String tk3) {
		this.tk3 = tk3;
	} 
	
	public String getEncryptedTk1() {
		return encryptedTk1;
	}

	public void setEncryptedTk1(String encryptedTk1) {
		this.encryptedTk1 = encryptedTk1;
	}

	public String getEncryptedTk2() {
		return encryptedTk2;
	}

	public void setEncryptedTk2(String encryptedTk2) {
		this.encryptedTk2 = encryptedTk2;
	}

	public String getEncryptedTk3() {
		return encryptedTk3;
	}

	public void setEncryptedTk3(String encryptedTk3) {
		this.encryptedTk3 = encryptedTk3;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	
	public int getTk1ValidResult() {
		return tk1ValidResult;
	}

	public void setTk1ValidResult(int tk1ValidResult) {
		this.tk1ValidResult = tk1ValidResult;
	}

	public int getTk2ValidResult() {
		return tk2ValidResult;
	}

	public void setTk2ValidResult(int tk2ValidResult) {
		this.tk2ValidResult = tk2ValidResult;
	}

	public int getTk3ValidResult() {
		return tk3ValidResult;
	}

	public void setTk3ValidResult(int tk3ValidResult) {
		this.tk3ValidResult = tk3ValidResult;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getDupktKSN() {
		return ksn;
	}

	public void setDupktKSN(String ksn) {
		this.ksn = ksn;
	}

	@Override
	public String toString() {
		// Field order here differs from declaration order: the encrypted tracks and ksn come after
		// the result codes.
		return "CardInfo [cardNo=" + cardNo + ", tk1=" + tk1 + ", tk2=" + tk2 + ", tk3=" + tk3 + ", validDate="
				+ validDate + ", serviceCode=" + serviceCode + ", tk1ValidResult=" + tk1ValidResult
				+ ", tk2ValidResult=" + tk2ValidResult + ", tk3ValidResult=" + tk3ValidResult + ", encryptedTk1="
				+ encryptedTk1 + ", encryptedTk2=" + encryptedTk2 + ", encryptedTk3=" + encryptedTk3 + ", ksn=" + ksn	
				+ "]";
	}


}
