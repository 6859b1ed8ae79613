/*
 * Holds a one-byte search response code and a serial number array; the array is stored and
 * returned by reference.
 */
package com.welbera.data.bean;

import java.util.Arrays;

public class SearchResult {
	private byte searchRespCode;
	private byte[] serialNo;

	public byte getSearchRespCode() {
		return searchRespCode;
	}

	public void setSearchRespCode(byte searchRespCode) {
		this.searchRespCode = searchRespCode;
	}

	public byte[] getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(byte[] serialNo) {
		this.serialNo = serialNo;
	}

    @Override
    public String toString() {
        // Arrays.toString prints each byte as a signed decimal, so 0xFF shows as -1, and a null
        // serialNo prints as "null".
        return "SearchResult [searchRespCode=" + searchRespCode + ", serialNo=" + Arrays.toString(serialNo) + "]";
    }
	
}
