/*
 * Mutable holder for one transaction's inputs: amounts, currency, date, time, random data,
 * sequence counter, type, flow, listeners and scheme-specific options. Several setters also raise
 * a presence flag, so a reader can tell a value that was never set from one left at its zero
 * default. Amounts can be supplied as a long or as raw bytes, and each form has its own value
 * field and flag.
 */
package com.lordador.clsskernel;

public class ClssTransParam {
	/**
	 * Flow selectors, compared against the byte that getTransFlow returns.
	 */
	public final static byte CLSS_KERNEL_FLOW_NORMAL = 0x00;

	public final static byte CLSS_KERNEL_FLOW_GET_BALANCE = 0x01;

	public final static byte CLSS_KERNEL_FLOW_GET_TRANSLOG = 0x02;
	
	public final static int TAG_ADDITIONAL_INDICATORS = 0xDF2E;

	/**
	 * Fields without an access modifier are package-private, so classes in this package can read
	 * them directly without the getters.
	 */
	byte tag9cValue;

	boolean mandatoryOnline;

	boolean preProcess;

	long transAmt;

	long transOtherAmt;

	byte[] transCurrencyCode;

	byte[] transDate;

	byte[] transRandData;

	byte[] transSequenceCounter;

	byte[] transTime;

	byte[] additionalData;

	byte transType = 0x00;

	// additional param
	boolean is9CPresent = false;

	private byte transFlow = 0x00;

	/**
	 * Presence flags become true only through their setters and are never cleared, so an amount
	 * explicitly set to zero still reads as present.
	 */
	boolean isTransAmtPresent = false;

	boolean isTransOtherAmtPresent = false;
	
	ClssPaypassDEListener deListener = null;
	
	ClssPaypassSystemListener systemListener = null;

    ClssSystemCallback systemCallback = null;
	
	byte[] transAmtBytes = null;

	byte[] transOtherAmtBytes = null;

	/**
	 * Kept apart from the long-amount flags: setting the byte form leaves isTransAmtPresent
	 * untouched, and the reverse also holds.
	 */
	boolean isTransAmtBytesPresent = false;

	boolean isTransOtherAmtBytesPresent = false;
	
	boolean seephonetryagain = false;

	private ClssRupayServiceCombi rupayservicecombi= null;
	
	public byte getTag9cValue() {
		return tag9cValue;
	}

	public byte getTransFlow() {
		return this.transFlow;
	}

	public byte getTransType() {
		return transType;
	}

	public byte[] getTransCurrencyCode() {
		return transCurrencyCode;
	}

	public byte[] getTransDate() {
		return transDate;
	}

	public byte[] getTransRandData() {
		return transRandData;
	}

	public byte[] getTransSequenceCounter() {
		return this.transSequenceCounter;
	}

	public byte[] getTransTime() {
		return transTime;
	}

	public long getTransAmt() {
		return transAmt;
	}

	public long getTransOtherAmt() {
		return transOtherAmt;
	}

	public boolean getMandatoryOnline() {
		return this.mandatoryOnline;
	}

	public boolean getPreProcess() {
		return preProcess;
	}

	/**
	 * Raises is9CPresent, letting a reader tell a deliberately set 0x00 from the unset default.
	 */
	public void setTag9cValue(byte value) {
		this.tag9cValue = value;
		this.is9CPresent = true;
	}

	public void setMandatoryOnline(boolean value) {
		this.mandatoryOnline = value;
	}

	public void setPreProcess(boolean value) {
		preProcess = value;
	}

	/**
	 * Sets the long amount and its flag only; transAmtBytes keeps whatever it held before.
	 */
	public void setTransAmt(long value) {
		this.transAmt = value;
		this.isTransAmtPresent = true;
	}

	public void setTransCurrencyCode(byte[] value) {
		this.transCurrencyCode = value;
	}

	public void setTransDate(byte[] value) {
		this.transDate = value;
	}

	public void setTransOtherAmt(long value) {
		this.transOtherAmt = value;
		this.isTransOtherAmtPresent = true;
	}

	public void setTransRandData(byte[] value) {
		this.transRandData = value;
	}

	public void setTransSequenceCounter(byte[] value) {
		this.transSequenceCounter = value;
	}

	public void setTransTime(byte[] value) {
		this.transTime = value;
	}
	
	public void setDeListener(ClssPaypassDEListener listener) {
		this.deListener = listener;
	}
	
	public ClssPaypassDEListener getDeListener() {
		return this.deListener;
	}
	
	public void setSystemListener(ClssPaypassSystemListener listener) {
		this.systemListener = listener;
	}
	
	public ClssPaypassSystemListener getSystemListener() {
		return this.systemListener;
	}

	public void setSystemCallback(ClssSystemCallback outcomeListener) {
		this.systemCallback = outcomeListener;
	}

	public ClssSystemCallback getSystemCallback() {
		return this.systemCallback;
	}
	

	public void setAdditionalData(byte[] data) {
		this.additionalData = data;
	}

	public byte[] getAdditionalData() {
		return this.additionalData;
	}

	public boolean getTag9CPresent() {
		return this.is9CPresent;
	}

	public boolean getTransAmtPresent() {
		return isTransAmtPresent;
	}

	public boolean getTransOtherAmtPresent() {
		return isTransOtherAmtPresent;
	}

	/**
	 * Byte-array overload that stores the raw value in transAmtBytes; transAmt and its flag are
	 * not changed, so a reader must check both flags to find which form was given.
	 */
	public void setTransAmt(byte[] transAmt) {
		this.transAmtBytes = transAmt;
		this.isTransAmtBytesPresent = true;
	}

	public void setTransOtherAmt(byte[] transOtherAmt) {
		this.transOtherAmtBytes = transOtherAmt;
		this.isTransOtherAmtBytesPresent = true;
	}

	public byte[] getTransAmtBytes() {
		return transAmtBytes;
	}

	public byte[] getTransOtherAmtBytes() {
		return transOtherAmtBytes;
	}
	
	public boolean getTransAmtBytesPresent(){
		return isTransAmtBytesPresent;
	}
	
	public boolean getTransOtherAmtBytesPresent(){
		return isTransOtherAmtBytesPresent;
	}

	public void setSeephonetryagain(boolean isSeephonetryagain) {
		this.seephonetryagain =  isSeephonetryagain;
	}


	public boolean isSeephonetryagain() {
		return seephonetryagain;
	}

	public ClssRupayServiceCombi getRupayservicecombi() {
		return rupayservicecombi;
	}

	public void setRupayservicecombi(ClssRupayServiceCombi servicecombi) {
		this.rupayservicecombi = servicecombi;
	}

}
