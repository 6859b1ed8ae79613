package com.welbera.smartposapi.printer;

/**
 * type of font
 */
public enum FontType {
	/**
	 * Song St
	 */
	SIMSUM,
	/**
	 * Kai Style
	 */
	SIMKAI,
	/**
	 * Device built-in font, can print Chinese characters, as the default font
	 */
	DEFAULT,
    /**
     * 方正字迹-邢体繁一
     */
    FZZDX,
    /**
     * 日文-标准字体
     */
    MSGOTHIC,
    /**
     * MSYH
     */
    MSYH,
    /**
     * IMPACT_REGULAR
     */
    IMPACT_REGULAR,
	/**
     * AVENIR_NEXT_CONDENSED_BLOD
     */
	AVENIR_NEXT_CONDENSED_BLOD,
	/**
     * 应用自定义字体
     */
	APP_SELF_DEFINE;
}
