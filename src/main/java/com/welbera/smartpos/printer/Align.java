/*
 * Lists print alignment values and converts each one by name to the same-named constant of either
 * of two other Align enums.
 */
package com.welbera.smartpos.printer;

/**
 * 打印内容位置排列方式枚举
 */
public enum  Align {
	LEFT,CENTER,RIGHT,TOP,BOTTOM;
	
    /**
     * 转换为二代打印内容位置排列方式枚举
     * @return 二代打印内容位置排列方式枚举
     */
    com.evretec.smartposapi.printer.Align convert2EvretecEnum(){
    	// valueOf throws IllegalArgumentException when the target enum has no constant with this
    	// name.
    	return com.evretec.smartposapi.printer.Align.valueOf(this.name());
    }
    
    /**
     * 转换为二代打印内容位置排列方式枚举
     * @return 二代打印内容位置排列方式枚举
     */
    com.welbera.smartposapi.printer.Align convert2SuEnum(){
    	return com.welbera.smartposapi.printer.Align.valueOf(this.name());
    }
}
