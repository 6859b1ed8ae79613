package com.welbera.smartpos.magcard;

import java.util.Arrays;

/**
 * Result of a card search.
 *
 */
public class SearchResult {

	/**
	 * Search returning results, containing type of cards to be searched.
	 */
	private byte searchRespCode;
	/**
	 * The serial number of cards got after searching.
	 */
	private byte[] serialNo;
	
    public SearchResult() {

    }
    /**
      * Copies a {@link com.evretec.smartposapi.magcard.SearchResult}
      *
      * @param mEvretecSearchResult
      *           Results from the Evretec search card
      */
    SearchResult(com.evretec.smartposapi.magcard.SearchResult mEvretecSearchResult){
    	// Takes the response code and keeps the array returned by getSerialNo() as is; no separate
    	// copy is made here.
    	this.searchRespCode = mEvretecSearchResult.getSearchRespCode();
    	this.serialNo = mEvretecSearchResult.getSerialNo();
    }
	/**
	 * Gets search result code
	 * @return searchRespCode
	 */
	public byte getSearchRespCode() {
		return searchRespCode;
	}
	/**
	 * Sets search result code
	 * @param searchRespCode
	 */
	public void setSearchRespCode(byte searchRespCode) {
		this.searchRespCode = searchRespCode;
	}
	/**
	 * Gets card serial number
	 * @return serialNo
	 */
	public byte[] getSerialNo() {
		return serialNo;
	}
	/**
	 * Sets card serial number
	 * @param serialNo
	 */
	public void setSerialNo(byte[] serialNo) {
		// Stores the caller's array itself, so later changes to it show through getSerialNo().
		this.serialNo = serialNo;
	}
	@Override
	public String toString() {
		// Arrays.toString prints "null" when serialNo is null, so this never throws.
		return "SearchResult [searchRespCode=" + searchRespCode + ", serialNo="
				+ Arrays.toString(serialNo) + "]";
	}

	
}
