package com.evretec.smartposapi.printer;

/**
 * Font sizes, by the same names as com.welbera.smartposapi.printer.FontLattice, which does the work.
 */
public enum FontLattice {
    SIXTEEN, TWENTY_FOUR, TWENTY_SIX, TWENTY_EIGHT, THIRTY, THIRTY_TWO, FORTY_EIGHT, EIGHT, FORTY, THIRTY_SIX, FORTY_FOUR, TWENTY, TWENTY_TWO,
    EIGHTEEN;

    com.welbera.smartposapi.printer.FontLattice su() {
        return com.welbera.smartposapi.printer.FontLattice.valueOf(name());
    }
}
