/*
 * Names the printer result states and maps integer status codes onto them.
 */
package com.welbera.smartpos.printer;

/**
 * 打印返回类
 */
public enum PrintRespCode {
    Print_NO_CONTENT,
    Printer_Fail,
    Print_Success,
    Printer_PaperLack,
    Printer_PaperTypeError,
    Printre_TooHot,
    Printer_Busy,
    Printer_Vol_TooLow,
    print_Unknow,
    Printer_Bitmap_TooWide,
    Printer_NO_TTF,
    Printer_Vol_LowWarning;

    /**
     * Codes 0 to 6 map to fixed constants. Any other value, such as 9 or -1, yields Printer_Fail,
     * so PaperTypeError, Bitmap_TooWide, NO_TTF and the voltage states are never produced here.
     */
    public static PrintRespCode valueOf(int value){
        if (value == 0) {
        	return Print_NO_CONTENT;
        } else if (value == 1) {
        	return Printer_Fail;
        } else if (value == 2) {
        	return Print_Success;
        } else if (value == 3) {
        	return Printer_PaperLack;
        } else if (value == 4) {
        	return Printre_TooHot;
        } else if (value == 5) {
        	return Printer_Busy;

        } else if (value == 6) {
        	return print_Unknow;
        }else{
        	return Printer_Fail;
        }
    }
}
