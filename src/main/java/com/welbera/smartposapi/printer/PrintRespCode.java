/*
 * Seven print outcomes: one success, and others for no content, failure, paper, heat, busy or
 * unknown.
 */
package com.welbera.smartposapi.printer;

public enum PrintRespCode {
	PRINT_NO_CONTENT, PRINT_FAIL, PRINT_SUCCESS, PRINT_PAPER_LACK, PRINT_TOO_HOT, PRINT_BUSY, PRINT_UNKNOWN_ERROR
}
