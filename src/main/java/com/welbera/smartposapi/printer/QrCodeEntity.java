package com.welbera.smartposapi.printer;

/**
 * Fields are public and unchecked. The no-arg constructor leaves barcode null and sizes at 0.
 * errorCorrectionLevel starts at 2.
 */
public class QrCodeEntity {
	public int width = 0;
	public int height = 0;
	public int leftOffset = 0;
	public String barcode;
	public int errorCorrectionLevel = 2;// 错误等级 0|1|2|3 四个等级

	public QrCodeEntity() {

	}

	/**
	 * 
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param leftOffset
	 *            左边偏移量
	 * @param barcode
	 *            二维码字符串
	 * @param errorCorrectionLevel
	 *            容错级别<br>
	 *            0: M 15%<br>
	 *            1: L 7%<br>
	 *            2: H 30%<br>
	 *            3: Q 25%<br>
	 */
	public QrCodeEntity(int width, int height, int leftOffset, String barcode, int errorCorrectionLevel) {
		this.width = width;
		this.height = height;
		this.leftOffset = leftOffset;
		this.barcode = barcode;
		this.errorCorrectionLevel = errorCorrectionLevel;
	}
}
