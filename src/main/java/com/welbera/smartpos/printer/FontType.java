/*
 * Lists printer font choices, including an app-defined font, and maps each by name to the matching
 * constant of two other FontType enums.
 */
package com.welbera.smartpos.printer;

/**
 * 字体类型枚举类
 */
public enum FontType {
	SIMSUM,//宋体
	SIMKAI,//楷体
	DEFAULT,//默认
    FZZDX,
    MSGOTHIC,
    MSYH,
    IMPACT_REGULAR,
    AVENIR_NEXT_CONDENSED_BLOD,
    APP_SELF_DEFINE;//应用自定义字体
    
    protected com.evretec.smartposapi.printer.FontType convert2EvretecEnum(){
    	return com.evretec.smartposapi.printer.FontType.valueOf(this.name());
    }
    
    protected com.welbera.smartposapi.printer.FontType convert2SuEnum(){
    	return com.welbera.smartposapi.printer.FontType.valueOf(this.name());
    }
}
