package com.welbera.utils;

import com.welbera.smartpos.systemupdate.util.DataConverter;

public final class BCDDecode {

    /** "0384" gives 03 84; odd input is left-padded with 0. */
    public static byte[] str2Bcd(String str) {
        return DataConverter.str2Bcd(str);
    }
}
