package com.evretec.utils;

import java.util.Arrays;

/**
 * The evretec name of com.welbera.utils.StringUtil.
 */
public class StringUtil extends com.welbera.utils.StringUtil {

    /** Cuts the data at its first 0x00 byte. */
    public static byte[] formatWithZero(byte[] data) {
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return Arrays.copyOf(data, len);
    }
}
