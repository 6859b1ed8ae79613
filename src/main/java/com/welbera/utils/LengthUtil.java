/*
 * Length encoding both ways, through DataConverter.
 */
package com.welbera.utils;

import com.welbera.smartpos.systemupdate.util.DataConverter;

import java.util.Locale;

/**
 * LLVAR lengths: two bytes of BCD, so 123 is 01 23.
 */
public class LengthUtil {

    /**
     * Formats len as four decimal digits, e.g. 123 as "0123"; above 9999, more digits come out.
     */
    public static byte[] len2LLVAR(int len) {
        return DataConverter.str2Bcd(String.format(Locale.US, "%04d", len));
    }

    /**
     * The two bytes' hex text is parsed as decimal, so a nibble above 9 throws
     * NumberFormatException.
     */
    public static int llvar2Len(byte high, byte low) {
        return Integer.parseInt(DataConverter.bytesToHexString(new byte[]{high, low}));
    }

    public static int llvar2Len(byte[] llvar) {
        return llvar2Len(llvar[0], llvar[1]);
    }
}
