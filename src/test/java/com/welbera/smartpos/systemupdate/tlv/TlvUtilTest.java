/*
 * Checks TlvUtil's TLV encoding and decoding. It covers the typed tag wrappers (BCD strings,
 * ASCII, BCD decimals, hex integers, raw bytes) in a round trip, the one-, two- and three-byte
 * length forms and the lengths that are rejected, and the packArray and unpackArray pair. It also
 * checks two DataConverter helpers. Each map entry pairs a declared length with the value bytes,
 * and encodingTLV writes only the declared number of bytes.
 */
package com.welbera.smartpos.systemupdate.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welbera.smartpos.systemupdate.util.DataConverter;
import com.welbera.utils.BytesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TlvUtilTest {

    @Test
    public void typedTagsEncodeAndDecode() {
        Map<String, Pair<Integer, byte[]>> tlv = new HashMap<>();
        new TagStringBCDValue<String>("9F1A", "0156").put(tlv);
        new TagStringASCValue<String>("9F1E", "81332120").put(tlv);
        new TagDoubleBCDValue<Double>("9F01", 156.11).put(tlv);
        new TagDoubleBCDValue<Double>("9F02", 1.15).put(tlv);
        new TagHexValue<Integer>("9F19", 1000).put(tlv);
        new TagBinaryValue<byte[]>("DF01", new byte[]{1, 2}).put(tlv);

        // Every tag put above must come back with the same value after encoding and decoding.
        Map<String, Pair<Integer, byte[]>> back = TlvUtil.decodingTLV(TlvUtil.encodingTLV(tlv));
        assertEquals("0156", new TagStringBCDValue<String>("9F1A").getValue(back));
        assertEquals("81332120", new TagStringASCValue<String>("9F1E").getValue(back));
        assertEquals(156.11, new TagDoubleBCDValue<Double>("9F01").getValue(back), 0.001);
        assertEquals(1.15, new TagDoubleBCDValue<Double>("9F02").getValue(back), 0.001);
        assertEquals(1000, (int) new TagHexValue<Integer>("9F19").getValue(back));
        assertArrayEquals(new byte[]{1, 2}, new TagBinaryValue<byte[]>("DF01").getValue(back));
        // A tag missing from the map reads back as an empty string for the ASCII type.
        assertEquals("", new TagStringASCValue<String>("9F99").getValue(back));
    }

    @Test
    public void lengthForms() {
        // Up to 127 the length is one byte; 200 needs 0x81 and one byte (C8); 300 needs 0x82 and
        // two bytes (012C), so the header is 2 tag bytes plus 1, 2 or 3 length bytes.
        assertEquals("9F01" + "7F", head(127, 3));
        assertEquals("9F01" + "81C8", head(200, 4));
        assertEquals("9F01" + "82012C", head(300, 5));
        Map<String, Pair<Integer, byte[]>> one = new HashMap<>();
        one.put("9F01", new Pair<>(2, new byte[]{1, 2, 3}));
        // The declared length of 2 limits the three-byte array to its first two bytes: 9F01 02
        // 0102.
        assertEquals("9F01020102", BytesUtil.bcd2str(TlvUtil.encodingTLV(one)));

        // The decoder reads the two-byte long form back to a length of 300.
        assertEquals(300, TlvUtil.decodingTLV(BytesUtil.str2Bcd("9F0182012C" + zeros(300))).get("9F01").getKey().intValue());
        // A three-byte length form is rejected, and so is a length of 3 with only 2 value bytes
        // left.
        rejects("9F01830000010000");
        rejects("9F0103AABB");
        // A declared length of 4 with a 1-byte array makes encoding throw.
        one.put("9F01", new Pair<>(4, new byte[]{1}));
        try {
            TlvUtil.encodingTLV(one);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Invalid tlv length", e.getMessage());
        }
    }

    @Test
    public void packArrayCountsBytesOfText() {
        // Items are tagged 81, 82 and so on in order; a String is stored as its getBytes form, so
        // two Chinese characters count their encoded bytes rather than their chars.
        List<Pair<String, byte[]>> items = TlvUtil.unpackArray(TlvUtil.packArray(Arrays.asList("中文", new byte[]{7})));
        Map<String, byte[]> byTag = new HashMap<>();
        for (Pair<String, byte[]> item : items) {
            byTag.put(item.getKey(), item.getValue());
        }
        assertArrayEquals("中文".getBytes(), byTag.get("81"));
        assertArrayEquals(new byte[]{7}, byTag.get("82"));
        List<Pair<String, byte[]>> eight = TlvUtil.unpackArray(TlvUtil.packArray(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8")));
        for (int i = 0; i < 8; i++) {
            assertEquals(Integer.toHexString(0x81 + i), eight.get(i).getKey());
        }
        // Three hundred items must all come back in order with their values intact.
        String[] many = new String[300];
        for (int i = 0; i < many.length; i++) {
            many[i] = "v" + i;
        }
        List<Pair<String, byte[]>> back = TlvUtil.unpackArray(TlvUtil.packArray(Arrays.asList(many)));
        assertEquals(many.length, back.size());
        for (int i = 0; i < many.length; i++) {
            assertEquals(many[i], new String(back.get(i).getValue()));
        }
        Map<String, String> json = new HashMap<>();
        // A value holding slashes, a colon and a comma must survive the JSON round trip.
        json.put("url", "http://host/a,b");
        assertEquals(json, DataConverter.jsonStrToMap(DataConverter.mapToJsonString(json)));
        // Hex digits may be upper or lower case.
        assertArrayEquals(new byte[]{(byte) 0xEA, 0x4D}, DataConverter.hexStringToByte("ea4D"));
    }

    /**
     * Encodes len zero bytes under 9F01, checks the total size and the decoded length, and returns
     * the header as hex; for example head(200, 4) gives 9F0181C8.
     */
    private static String head(int len, int headBytes) {
        Map<String, Pair<Integer, byte[]>> one = new HashMap<>();
        one.put("9F01", new Pair<>(len, new byte[len]));
        byte[] encoded = TlvUtil.encodingTLV(one);
        assertEquals(headBytes + len, encoded.length);
        assertEquals(len, TlvUtil.decodingTLV(encoded).get("9F01").getValue().length);
        return BytesUtil.bcd2str(Arrays.copyOf(encoded, headBytes));
    }

    private static void rejects(String hex) {
        try {
            TlvUtil.decodingTLV(BytesUtil.str2Bcd(hex));
            fail(hex);
        } catch (RuntimeException e) {
            assertEquals("Invalid tlv length", e.getMessage());
        }
    }

    /**
     * Two hex zeros per byte, so zeros(300) is 600 characters.
     */
    private static String zeros(int bytes) {
        return new String(new char[bytes * 2]).replace('\0', '0');
    }
}
