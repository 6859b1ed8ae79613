package com.lordador.util;

/**
 * The lordador name of com.welbera.utils.HexDump.
 */
public class HexDump extends com.welbera.utils.HexDump {

    public static String toHexString(byte[] data) {
        return toHexString(data, 0, data.length);
    }
}
