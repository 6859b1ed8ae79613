package com.evretec.smartposapi.printer;

/**
 * Print results by the names com.welbera.smartpos.printer.PrintRespCode reads them with, declared in the
 * order of com.welbera.smartposapi.printer.PrintRespCode, whose results they stand for.
 */
public enum PrintRespCode {
    Print_NO_CONTENT, Printer_Fail, Print_Success, Printer_PaperLack, Printre_TooHot, Printer_Busy, print_Unknow;

    static PrintRespCode of(com.welbera.smartposapi.printer.PrintRespCode code) {
        return values()[code.ordinal()];
    }
}
