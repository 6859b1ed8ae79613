/*
 * Hex text to bytes, forwarded unchanged to DataConverter.str2Bcd.
 */
package com.welbera.utils;

import com.welbera.smartpos.systemupdate.util.DataConverter;

public final class TlvUtil {

    public static byte[] hexStringToByte(String hex) {
        return DataConverter.str2Bcd(hex);
    }
}
