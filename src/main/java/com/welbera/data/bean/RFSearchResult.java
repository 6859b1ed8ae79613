/*
 * Mutable holder for an RF search result. The setters keep the given arrays themselves and the
 * getters return those same arrays, so a change made through either side is seen by the other.
 */
package com.welbera.data.bean;

/**
 * 寻卡结果的封装：卡类型、卡号和ATQA。
 */
public class RFSearchResult {
	private byte cardType;
	private byte[] SNR;
	private byte[] ATQA;

	public byte getCardType() {
		return cardType;
	}

	public void setCardType(byte cardType) {
		this.cardType = cardType;
	}

	public byte[] getSNR() {
		return SNR;
	}

	public void setSNR(byte[] snr) {
		this.SNR = snr;
	}

	public byte[] getATQA() {
		return ATQA;
	}

	public void setATQA(byte[] atqa) {
		this.ATQA = atqa;
	}

}
