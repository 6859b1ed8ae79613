package com.evretec.smartposapi.printer;

/**
 * Alignment choices, by the same names as com.welbera.smartposapi.printer.Align, which does the work.
 */
public enum Align {
    LEFT, CENTER, RIGHT, TOP, BOTTOM;

    com.welbera.smartposapi.printer.Align su() {
        return com.welbera.smartposapi.printer.Align.valueOf(name());
    }
}
