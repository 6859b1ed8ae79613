package com.welbera.utils;

import com.welbera.smartpos.systemupdate.util.DataConverter;

/**
 * Packed hex digits: "9F1A" is 9F 1A and back, upper case.
 */
public class BytesUtil {

    public static byte[] str2Bcd(String str) {
        return DataConverter.str2Bcd(str);
    }

    public static String bcd2str(byte[] bcd) {
        return DataConverter.bytesToHexString(bcd);
    }

    public static String bcdToString(byte[] bcd) {
        return bcd2str(bcd);
    }
}
