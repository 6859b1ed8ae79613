/*
 * Converts packed TLV strings to and from the kernel's AID, CAPK and log objects, checking the
 * values each way. It also checks that a CAPK lacking a tag, or cut short, is refused.
 */
package com.lordador.clssConvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordador.clsskernel.ClssCapk;
import com.lordador.clsskernel.ClssConfig;
import com.lordador.util.HexDump;

import org.junit.Test;

public class ConvertTest {

    static final String CAPK = "9F0605A000000333" + "9F220108" + "DF050420301231" + "DF070104"
            + "DF020411223344" + "DF040111" + "DF0314E4D4C3B2A1000000000000000000000000000000";

    @Test
    public void aidKeepsItsFieldsAndOtherTagsBothWays() {
        ClssConfig aid = new AidConvert("9F0607A0000000041010" + "9F2A03C10203" + "DF010100" + "DF23020502"
                + "DF2006000000100000" + "9F660436008000" + "DF8117010A").getAid();
        // A three-byte 9F2A value is kept whole as the kernel ID, for both C10203 and 800203.
        assertEquals(0xC10203, aid.getKernelID());
        assertEquals(0x800203, new AidConvert("9F0607A0000000041010" + "9F2A03800203").getAid().getKernelID());
        // DF01 with value 00 gives partial match true.
        assertTrue(aid.getPartialMatch());
        // The DF23 bytes 05 02 come out as 0x0205, so the two bytes are read low byte first.
        assertEquals(0x0205, aid.getConfigData(0).getConfigBits());
        // The DF8117 entry comes back unchanged as the raw kernel config bytes.
        assertEquals("DF8117010A", HexDump.toHexString(aid.getKernelConfig()));

        ClssConfig again = new AidConvert(new AidPacket(aid).packet()).getAid();
        assertEquals(0xC10203, again.getKernelID());
        assertTrue(again.getPartialMatch());
        assertEquals("000000100000", HexDump.toHexString(again.getConfigData(0).getClssTransLimit()));
        assertEquals("36008000", HexDump.toHexString(again.getConfigData(0).getTTQ()));
        assertTrue(HexDump.toHexString(again.getKernelConfig()).startsWith("DF8117010A"));
    }

    @Test
    public void capkBothWaysAndNeedsEveryTag() {
        ClssCapk sm2 = new CapkConvert(CAPK).getCapk();
        // A DF07 value of 04 selects the SM2 algorithm.
        assertEquals(ClssCapk.CAPK_PK_ALGORITHM_SM2, sm2.getPkAlgorithm());
        String packed = HexDump.toHexString(new CapkPacket(sm2).packet());
        // The packed form ends with DF02 followed by DF04.
        assertEquals("DF020411223344DF040111", packed.substring(packed.indexOf("DF0204")));
        // Y is the second half of the four-byte DF02 value.
        assertEquals("3344", HexDump.toHexString(new CapkConvert(packed).getCapk().getSm2KeyY()));

        // Dropping DF07 or truncating the string yields null.
        assertNull(new CapkConvert(CAPK.replace("DF070104", "")).getCapk());
        assertNull(new CapkConvert(CAPK.substring(0, 20)).getCapk());
    }

    @Test
    public void logReadsBcdAmountsAndRawDate() {
        LogInfo log = new LogConvert(HexDump.hexStringToByteArray("9A032501319F0206000000012345" + "9C0120")).getLogInfo();
        assertEquals("250131", log.getDate());
        // The 9F02 bytes 00 00 00 01 23 45 are read as decimal digits, giving 12345 rather than
        // 0x12345, which is 74565. The 9A value is kept as the raw hex string.
        assertEquals(12345, log.getAmount());
        assertEquals(0x20, log.getTransType());
    }
}
