/*
 * Joins arrays through DataConverter, swapping a null tail for an empty array first.
 */
package com.welbera.utils;

import com.welbera.smartpos.systemupdate.util.DataConverter;

public final class ByteUtil {

    /** Either array may be null. */
    public static byte[] append(byte[] head, byte[] tail) {
        return DataConverter.append(head, tail == null ? new byte[0] : tail);
    }
}
