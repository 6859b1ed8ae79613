/*
 * Holds the outcome of a contactless card search as a BankCardInfo. It is built empty or copied
 * from either vendor's result type, and always reports its swipe type as Contactless.
 */
package com.welbera.smartpos.card;

import com.welbera.smartposapi.card.BankCardInfo;

/**
 * 非接触类型卡search返回的信息
 *
 */
public class RFSearchResult  implements BankCardInfo {

	//0---成功
    private byte code;
	//字节,寻卡返回的卡类型,byte类型的值对应
	private byte caryType;

	//SNR
	private byte[] SNR;

	//ATQA卡
	private byte[] ATQA;

	//info
	private byte[] info;

	public RFSearchResult() {}

	/**
	 * Copies all five fields from the evretec result.
	 */
	public RFSearchResult(com.evretec.smartposapi.card.RFSearchResult mEvretecRFSearchResult) {
		this.code = mEvretecRFSearchResult.getCode();
		this.caryType = mEvretecRFSearchResult.getCaryType();
		this.SNR = mEvretecRFSearchResult.getSNR();
		this.ATQA = mEvretecRFSearchResult.getATQA();
		this.info = mEvretecRFSearchResult.getInfo();
	}

    /**
     * The su806 result supplies only card type, SNR and ATQA, so code stays 0 and info stays null.
     */
    public RFSearchResult(com.welbera.data.bean.RFSearchResult mSuRFSearchResult) {
        this.caryType = mSuRFSearchResult.getCardType();
        this.SNR = mSuRFSearchResult.getSNR();
        this.ATQA = mSuRFSearchResult.getATQA();
    }

    public byte getCode() {
		return code;
	}

	/** 结果码
	 * @param code */
	public void setCode(byte code) {
		this.code = code;
	}

	public byte getCaryType() {
		return caryType;
	}

	/**卡片ISO14443类型
	 * @param caryType */
	public void setCaryType(byte caryType) {
		this.caryType = caryType;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller are visible through this
	 * object.
	 */
	public byte[] getSNR() {
		return SNR;
	}

	public void setSNR(byte[] SNR) {
		this.SNR = SNR;
	}

	public byte[] getATQA() {
		return ATQA;
	}

	public void setATQA(byte[] ATQA) {
		this.ATQA = ATQA;
	}

	public byte[] getInfo() {
		return info;
	}

	public void setInfo(byte[] info) {
		this.info = info;
	}

    @Override
    public String getSwipeType() {
        // Fixed label, the same for every instance, whichever constructor built it.
        return "Contactless";
    }
}
