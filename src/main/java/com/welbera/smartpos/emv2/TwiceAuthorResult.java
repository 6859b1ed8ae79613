/*
 * Value holder for a status string, a TLV string and an int result; SUCCESS and FAILED are the two
 * status values it defines.
 */
package com.welbera.smartpos.emv2;

public class TwiceAuthorResult {
	
	public static final String SUCCESS = "00";
	public static final String FAILED = "FF";
	
	private int result;//用于标示执行的结果是否成功
	private String status;//状态
	private String tlv;//需执行
	
	public TwiceAuthorResult() {
	}

	public TwiceAuthorResult(String status, String tlv) {
		super();
		this.status = status;
		this.tlv = tlv;
		// The two-argument constructor starts result at -1, while the no-argument one leaves it at
		// the int default of 0.
		this.result = -1;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTlv() {
		return tlv;
	}

	public void setTlv(String tlv) {
		this.tlv = tlv;
	}
	
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// The printed form leaves out result and labels the object TwiceAuthorResponse.
		return "TwiceAuthorResponse [status=" + status + ", tlv=" + tlv + "]";
	}
	
}
