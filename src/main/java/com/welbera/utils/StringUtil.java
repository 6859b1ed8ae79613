/*
 * Thin helpers that forward to DataConverter for hex work and use the JDK for text decoding.
 */
package com.welbera.utils;

import com.welbera.smartpos.systemupdate.util.DataConverter;

import java.nio.charset.Charset;

/**
 * String and hex helpers; hex text is upper case with no separators.
 */
public class StringUtil {

    private static final Charset GBK = Charset.forName("GBK");

    /**
     * Null input gives an empty string, not an exception.
     */
    public static String byte2HexStr(byte[] data) {
        return data == null ? "" : DataConverter.bytesToHexString(data);
    }

    /**
     * Wraps the byte in a one-element array and reuses the array form.
     */
    public static String byte2HexStr(byte b) {
        return byte2HexStr(new byte[]{b});
    }

    public static String bytesToHexString(byte[] data) {
        return byte2HexStr(data);
    }

    public static byte[] hexStr2Bytes(String hex) {
        return DataConverter.str2Bcd(hex);
    }

    public static byte[] hexString2Bytes(String hex) {
        return DataConverter.str2Bcd(hex);
    }

    /**
     * Decodes the bytes with the platform's default charset, as byteToStr does.
     */
    public static String hexStr2Str(String hex) {
        return new String(DataConverter.str2Bcd(hex));
    }

    public static String byteToStr(byte[] data) {
        return new String(data);
    }

    /**
     * GBK is looked up once, when the class loads.
     */
    public static String byteToGBK(byte[] data) {
        return new String(data, GBK);
    }

    public static byte[] str2bytesGBK(String str) {
        return str.getBytes(GBK);
    }

    public static byte[] shortToByteArrayTwo(short value) {
        return DataConverter.intToHexBytes(value);
    }

    public static byte[] intToByte(int value) {
        return DataConverter.intToByte(value);
    }

    /**
     * A string of spaces does not count as empty here.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
