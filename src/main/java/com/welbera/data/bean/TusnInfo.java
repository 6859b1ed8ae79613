/*
 * Holds a terminal serial number, terminal model and random bytes together with a result code. ret
 * starts at FAIL, so an instance whose ret is never set reads as failed rather than successful;
 * GET_FAIL (1) is a third, separate outcome.
 */
package com.welbera.data.bean;

import java.util.Arrays;

public class TusnInfo {

	public static final byte SUCCESS = 0;
	public static final byte FAIL = -1;
	public static final byte GET_FAIL = 1;
	
	private byte ret = FAIL;
	
	private String SN = null;
	
	private String terminalModel = null;
	
	private byte[] random = null;

	public String getSN() {
		return SN;
	}
	public void setSN(String SN) {
		this.SN = SN;
	}
	public String getTerminalModel() {
		return terminalModel;
	}
	public void setTerminalModel(String terminalModel) {
		this.terminalModel = terminalModel;
	}
	
	
	public byte[] getRandom() {
		return random;
	}
	public void setRandom(byte[] random) {
		this.random = random;
	}
	public byte getRet() {
		return ret;
	}
	public void setRet(byte ret) {
		this.ret = ret;
	}
	
	@Override
	public String toString() {
		// random is printed with Arrays.toString as signed decimals, unlike the quoted SN and
		// model.
		return "TusnInfo {ret=" + ret + ", SN='" + SN + "', terminalModel='"+ terminalModel + "', random=" + Arrays.toString(random) + "}";
	}
	
	
}
