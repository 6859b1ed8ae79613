/*
 * Hex helpers that forward to DataConverter.
 */
package com.welbera.utils;

import com.welbera.smartpos.systemupdate.util.DataConverter;

import java.util.Arrays;

/**
 * Hex text, upper case, no separators. com.lordador.util.HexDump extends it.
 */
public class HexDump {

    public static byte[] hexStringToByteArray(String hex) {
        return DataConverter.str2Bcd(hex);
    }

    /**
     * copyOfRange pads with zero bytes when offset + length passes the end of data; a negative
     * length throws.
     */
    public static String toHexString(byte[] data, int offset, int length) {
        return DataConverter.bytesToHexString(Arrays.copyOfRange(data, offset, offset + length));
    }
}
