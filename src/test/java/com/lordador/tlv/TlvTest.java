/*
 * Checks the TLV container and its parser. It covers parsing and finding units, replacing and
 * appending values, short and long length forms and multi-byte tags. It also checks that truncated
 * input ends the parse after the last complete unit.
 */
package com.lordador.tlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lordador.util.HexDump;

import org.junit.Test;

public class TlvTest {

    @Test
    public void parsesFindsAndPacketsBack() {
        Tlv tlv = new Tlv();
        tlv.parse(HexDump.hexStringToByteArray("9F0607A0000000031010DF010100"));
        assertEquals("A0000000031010", HexDump.toHexString(tlv.find(0x9F06).getValue()));

        // replace keeps DF01 in its place, while add appends 9F1A after it.
        tlv.replace(0xDF01, "01");
        tlv.add(0x9F1A, "0156");
        assertEquals("9F0607A0000000031010DF0101019F1A020156", HexDump.toHexString(tlv.packet()));

        Tlv empty = new Tlv();
        empty.add(new TlvUnit(0xDF8129, 8, new byte[]{}));
        // The packed length is 00 although the unit was built with 8, so the length written
        // follows the value bytes.
        assertEquals("DF812900", HexDump.toHexString(empty.packet()));
    }

    @Test
    public void parserReadsTagsAndLengthForms() {
        TlvParser p = TlvParser.getInstance();
        byte[] data = HexDump.hexStringToByteArray("9F1A" + "81C8" + "82012C" + "DF8101" + "05");
        assertEquals(0x9F1A, p.getTag(data, 0).tag);
        assertEquals(2, p.getTag(data, 0).nextOffset);
        // 81 C8 is the one-byte long form, giving 200. 82 01 2C is the two-byte form, giving 300,
        // and its next offset is 4 + 3 = 7.
        assertEquals(200, p.getLen(data, 2).len);
        assertEquals(300, p.getLen(data, 4).len);
        assertEquals(7, p.getLen(data, 4).nextOffset);
        assertEquals(0xDF8101, p.getTag(data, 7).tag);
        assertEquals(5, p.getLen(data, 10).len);
        assertEquals("82012C", HexDump.toHexString(p.lenToBytes(300)));
        assertEquals("DF8101", HexDump.toHexString(p.tagToBytes(0xDF8101)));
    }

    @Test
    public void truncatedInputStopsTheParse() {
        TlvParser p = TlvParser.getInstance();
        // A tag lacking its second byte, or a length lacking a byte, returns null.
        assertNull(p.getTag(new byte[]{(byte) 0x9F}, 0));
        assertNull(p.getLen(new byte[]{(byte) 0x82, 0x01}, 0));

        String unit = "5A021234";
        // Each tail breaks off inside a tag, a length or a value, and packet then holds only the
        // complete 5A unit.
        for (String tail : new String[]{"9F", "9F02", "9F0282", "9F02060000"}) {
            Tlv tlv = new Tlv();
            tlv.parse(HexDump.hexStringToByteArray(unit + tail));
            assertEquals(unit, HexDump.toHexString(tlv.packet()));
        }
    }
}
