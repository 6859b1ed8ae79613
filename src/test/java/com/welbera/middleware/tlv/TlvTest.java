/*
 * Checks the TLV list: parsing, finding by tag, building and packing units, short and long
 * lengths, listing multi-byte tags, and stopping at truncated input.
 */
package com.welbera.middleware.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welbera.utils.HexDump;

import java.util.Arrays;

import org.junit.Test;

public class TlvTest {

    private static final String AID = "9F0607A0000000031010" + "5F2A020156" + "9F1A020156";

    @Test
    public void parsesFindsAndPacketsBack() {
        Tlv tlv = new Tlv();
        tlv.parse(HexDump.hexStringToByteArray(AID));
        assertEquals(7, tlv.find(0x9F06).getLen());
        assertEquals("0156", HexDump.toHexString(tlv.find(0x9F1A).getValue(), 0, 2));
        assertNull(tlv.find(0x9F33));

        Tlv built = new Tlv();
        built.add(tlv.find(0x9F06));
        built.add(tlv.find(0x5F2A));
        built.add(new TlvUnit(0x9F1A, 2, new byte[]{0x01, 0x56}));
        // Units added in parse order pack back to the original string; the comparison covers only
        // that string's length.
        assertEquals(AID, HexDump.toHexString(built.packet(), 0, AID.length() / 2));
    }

    @Test
    public void longLengthsRoundTrip() {
        Tlv built = new Tlv();
        built.add(new TlvUnit(0xDF8101, 200, new byte[200]));
        built.add(new TlvUnit(0x9F1A, 300, new byte[300]));
        byte[] packet = built.packet();
        // 200 takes the 81 form and 300 the 82 form. The second unit starts after 3 + 2 + 200 =
        // 205 bytes.
        assertEquals("DF810181C8", HexDump.toHexString(packet, 0, 5));
        assertEquals("9F1A82012C", HexDump.toHexString(packet, 205, 5));

        Tlv tlv = new Tlv();
        tlv.parse(packet);
        assertEquals(200, tlv.find(0xDF8101).getLen());
        assertEquals(300, tlv.find(0x9F1A).getValue().length);
    }

    @Test
    public void getAllTagReadsMultiByteTags() {
        // Tags are one, two or three bytes long: 95 is read as a single byte and DF8101 as three.
        assertEquals(Arrays.asList(0x9F1A, 0x5F2A, 0x95, 0xDF8101),
                Tlv.getAllTag(HexDump.hexStringToByteArray("9F1A5F2A95DF8101")));
    }

    @Test
    public void truncatedTagLengthOrValueStopsTheParse() {
        // The tails break off inside the tag, before the length, inside the 82 length form, and
        // inside the value. In every case only the 5A unit survives, four bytes long.
        for (String tail : new String[]{"9F", "9F02", "9F0282", "9F028201", "9F02060000"}) {
            Tlv tlv = new Tlv();
            tlv.parse(HexDump.hexStringToByteArray("5A021234" + tail));
            assertEquals(2, tlv.find(0x5A).getLen());
            assertEquals(tail, "5A021234", HexDump.toHexString(tlv.packet(), 0, 4));
            assertEquals(tail, 4, tlv.packet().length);
        }
        // A trailing lone 9F is dropped from the tag list.
        assertEquals(Arrays.asList(0x9F1A), Tlv.getAllTag(HexDump.hexStringToByteArray("9F1A9F")));
    }
}
