package com.welbera.data.bean;

/**
 * Result of a logical card exchange (3A 03): the card's status code and the data it returned.
 * The code stays LOGICAL_CARD_NO_CARD until a reply sets it, so an empty reply is no success.
 */
public class CommunicateResult {
	private int code = LogicCardConstant.LOGICAL_CARD_NO_CARD;
	private byte[] result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public byte[] getResult() {
		return result;
	}

	public void setResult(byte[] result) {
		this.result = result;
	}
}
