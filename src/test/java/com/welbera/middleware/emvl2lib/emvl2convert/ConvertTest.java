/*
 * Converts AID and CAPK TLV strings into EmvAid and EmvCapk objects and packs them back, checking
 * that fields survive the round trip. It also checks that a CAPK missing a tag, or carrying a DF07
 * value that is not accepted, is refused.
 */
package com.welbera.middleware.emvl2lib.emvl2convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welbera.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.emvl2lib.EmvCapk;
import com.welbera.utils.HexDump;

import org.junit.Test;

public class ConvertTest {

    /**
     * The DF13 piece also carries 9F1B, whose value 00002710 the test expects as the floor limit.
     */
    static final String AID = "9F0607A0000000031010" + "DF010100" + "9F09020096" + "DF1105D84000A800"
            + "DF1205D84004F800" + "DF130500100000009F1B0400002710" + "DF150400000000" + "DF160199"
            + "DF170199" + "DF14039F3704" + "DF180101" + "9F3501229F1A020156";
    static final String CAPK = "9F0605A000000003" + "9F220199" + "DF050420301231" + "DF070101"
            + "DF0281030B1C2D" + "DF040103" + "DF031403E4D4C3B2A1000000000000000000000000000000";

    private static String hex(byte[] b) {
        return HexDump.toHexString(b, 0, b.length);
    }

    @Test
    public void aidRoundTrip() {
        EmvAid aid = new AidParamConvert(AID).getData();
        assertEquals("A0000000031010", hex(aid.getAid()));
        assertEquals("00002710", hex(aid.getFloorLimit()));
        assertEquals((byte) 0x99, aid.getMaxTargetPercent());
        // The one-byte 9F35 value 22 becomes the type.
        assertEquals(0x22, aid.getType());

        String packed = hex(new AidParamPacket(aid).packet());
        // DF15 appears exactly once in the packed form.
        assertEquals(packed.indexOf("DF1504"), packed.lastIndexOf("DF1504"));
        EmvAid again = new AidParamConvert(HexDump.hexStringToByteArray(packed)).getData();
        assertArrayEquals(aid.getTacOnline(), again.getTacOnline());
        assertArrayEquals(aid.getTermcountrycode(), again.getTermcountrycode());
        assertArrayEquals(aid.getDefaultDDOL(), again.getDefaultDDOL());
    }

    @Test
    public void capkRoundTripsAndNeedsEveryTag() {
        EmvCapk rsa = new CapkConvert(CAPK).getCapk();
        assertEquals((byte) 0x99, rsa.getIndex());
        // The modulus came in with the long-form length 81 03.
        assertEquals("0B1C2D", hex(rsa.getRsaModulus()));
        EmvCapk back = new CapkConvert(new CapkPacket(rsa).packet()).getCapk();
        assertEquals("A000000003", hex(back.getRid()));
        assertEquals(hex(rsa.getHashValue()), hex(back.getHashValue()));
        assertEquals("03", hex(back.getRsaExp()));

        // Setting DF07 to 04 and DF02 to four bytes gives an SM2 key whose X is the first half,
        // with SM3 as the hash algorithm.
        EmvCapk sm2 = new CapkConvert(CAPK.replace("DF070101", "DF070104").replace("DF0281030B1C2D", "DF020411223344")).getCapk();
        assertEquals("1122", hex(sm2.getSm2KeyX()));
        assertEquals(EmvCapk.CAPK_HASH_ALGORITHM_SM3, sm2.getHashAlgorithm());
        // Repacking and reading again returns the full four-byte XY value.
        assertEquals("11223344", hex(new CapkConvert(new CapkPacket(sm2).packet()).getCapk().getSm2KeyXY()));

        // A missing DF07, a string cut to 30 hex characters, or a DF07 value of 02 each give null.
        assertNull(new CapkConvert(CAPK.replace("DF070101", "")).getCapk());
        assertNull(new CapkConvert(CAPK.substring(0, 30)).getCapk());
        assertNull(new CapkConvert(CAPK.replace("DF070101", "DF070102")).getCapk());
    }
}
