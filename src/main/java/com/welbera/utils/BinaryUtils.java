package com.welbera.utils;

import com.welbera.smartpos.systemupdate.util.DataConverter;

/**
 * Bit strings, most significant bit first: 0xA5 is "10100101".
 */
public final class BinaryUtils {

    public static String bytes2BinaryStr(byte[] data) {
        return DataConverter.byteToBinaryString(data);
    }

    /** Packs a bit string (length a multiple of 8) into bytes. */
    public static byte[] byte2String(String bits) {
        return DataConverter.binaryStrToBytes(bits);
    }
}
