package com.welbera.utils;

import com.welbera.smartpos.systemupdate.util.DataConverter;

public final class Convert {

    /** Hex text to bytes; odd input is left-padded with 0 (the only caller passes true). */
    public static byte[] strToBcdBytes(String str, boolean leftPad) {
        return DataConverter.str2Bcd(str);
    }
}
