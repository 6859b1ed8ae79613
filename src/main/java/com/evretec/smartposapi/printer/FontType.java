package com.evretec.smartposapi.printer;

/**
 * Font faces, by the same names as com.welbera.smartposapi.printer.FontType, which does the work.
 */
public enum FontType {
    SIMSUM, SIMKAI, DEFAULT, FZZDX, MSGOTHIC, MSYH, IMPACT_REGULAR, AVENIR_NEXT_CONDENSED_BLOD, APP_SELF_DEFINE;

    com.welbera.smartposapi.printer.FontType su() {
        return com.welbera.smartposapi.printer.FontType.valueOf(name());
    }
}
