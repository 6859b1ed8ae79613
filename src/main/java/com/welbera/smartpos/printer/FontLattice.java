/*
 * Lists font dot-matrix sizes, each noted with its glyph cell in dots, and converts a constant by
 * name to the same-named constant of either of two other FontLattice enums.
 */
package com.welbera.smartpos.printer;

/**
 * 商米设备字体点阵枚举
 */
public enum FontLattice {
	SIXTEEN,//16*16,通常选择这个
	TWENTY_FOUR,//24*24
	TWENTY_SIX,//32*32
	TWENTY_EIGHT,//24*32
	THIRTY,//24*40
	THIRTY_TWO,//32*32(放大)
	FORTY_EIGHT,//48*48
	EIGHT,//8*16
	FORTY,//32*48
	THIRTY_SIX,//32*36
	FORTY_FOUR,//32*44
	TWENTY,//24*32
	TWENTY_TWO,//24*44
	EIGHTEEN;//24*42

    /**
     * 转换为二代字体点阵枚举
     * @return 二代字体点阵枚举
     */
    com.evretec.smartposapi.printer.FontLattice convert2EvretecEnum(){
    	return com.evretec.smartposapi.printer.FontLattice.valueOf(this.name());
    }
    
    /**
     * 转换为二代字体点阵枚举
     * @return 二代字体点阵枚举
     */
    com.welbera.smartposapi.printer.FontLattice convert2SuEnum(){
    	return com.welbera.smartposapi.printer.FontLattice.valueOf(this.name());
    }
}
