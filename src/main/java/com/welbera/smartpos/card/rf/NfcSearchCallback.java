package com.welbera.smartpos.card.rf;

/**
 * resultCode is one of RESULT_SUCCESS (0), RESULT_TIMEOUT (1) or RESULT_OTHER_ERROR (-1).
 */
public interface NfcSearchCallback {
	
	/**
	 * 搜索卡成功
	 */
	int RESULT_SUCCESS = 0;
	/**
	 * 搜索卡超时
	 */
	int RESULT_TIMEOUT = 1;

	/**
	 * 搜卡相关的其他异常
	 */
	int RESULT_OTHER_ERROR = -1;
	
	/**
	 *  搜索卡结果回调
	 * @param resultCode 函数执行的结果
	 * @param cardType 卡类型
	 * @param uid uid
	 * @param atqa atqa
	 * @param sak sak
     */
	void onSearchResult(int resultCode, int cardType, byte[] uid, byte[] atqa, byte[] sak);

}
