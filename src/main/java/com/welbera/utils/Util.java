/*
 * Both methods forward straight to DataConverter, so null handling and digit case are those of
 * DataConverter.
 */
package com.welbera.utils;

import com.welbera.smartpos.systemupdate.util.DataConverter;

/**
 * Hex text, upper case, no separators.
 */
public final class Util {

    public static String BytesToString(byte[] data) {
        return DataConverter.bytesToHexString(data);
    }

    public static byte[] StringToBytes(String hex) {
        return DataConverter.str2Bcd(hex);
    }
}
