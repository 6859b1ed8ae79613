/*
 * Checks the su806 card readers against cards placed in the CardArea from Host.install(true). It
 * covers Mifare Classic authentication and value blocks, UltraLight pages behind authorisation,
 * and the AT24, SIM4442, AT102 and AT1608 memory cards. Each test places a card with cards.tap or
 * cards.insertMemory, calls the reader singletons, and compares their results with the bytes left
 * on the card. The readers signal failure in different ways: int codes, booleans, null, or
 * MifareDriverException codes.
 */
package com.welbera.smartposapi.card;

import com.welbera.data.bean.UltraLightInfo;
import com.welbera.exception.MifareDriverException;
import com.welbera.smartposapi.DeviceMaster;
import com.welbera.smartposapi.card.logical.AT102CardReader;
import com.welbera.smartposapi.card.logical.AT1608CardReader;
import com.welbera.smartposapi.card.logical.AT24CardReader;
import com.welbera.smartposapi.card.logical.SIM4442CardReader;
import com.welbera.smartposapi.card.mifare.MifareClassicReader;
import com.welbera.smartposapi.card.mifare.MifareUltraLightReader;
import com.welbera.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.CardArea;
import host.Host;

import static org.junit.Assert.*;

/** Mifare Classic, UltraLight and the logical memory cards (su806 API), on cards the stand-in holds. */
@RunWith(RobolectricTestRunner.class)
public class MifareAndMemoryCardTest {
    private static final byte[] UID = {1, 2, 3, 4};
    /**
     * The key A that this card accepts; the six zero bytes used below are the wrong key.
     */
    private static final byte[] KEY_A = {(byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5};
    private CardArea cards;

    @Before
    public void setUp() throws Exception {
        cards = Host.install(true).cards;
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mifareClassicValueBlock() throws Exception {
        CardArea.MifareCard card = new CardArea.MifareCard(UID, KEY_A, new byte[6]);
        cards.tap(0x44, UID, new byte[]{0, 4}, card);
        MifareClassicReader reader = MifareClassicReader.getInstance();
        // The wrong key gives 2, the right key 0, and block 64 is refused with -1.
        assertEquals(2, reader.authBlockWithExternalKey((byte) 4, new byte[6], MifareClassicReader.KEY_A, UID));
        assertEquals(0, reader.authBlockWithExternalKey((byte) 4, KEY_A, MifareClassicReader.KEY_A, UID));
        assertEquals(-1, reader.authBlockWithExternalKey((byte) 64, KEY_A, MifareClassicReader.KEY_A, UID));

        // 100 is written as a value block: 64000000 is 100 little-endian and 9BFFFFFF its inverse,
        // followed by 64000000 again, then address 04 and its inverse FB, twice each.
        assertEquals(0, reader.formatBlockAsEP((byte) 4, 100));
        assertEquals("640000009BFFFFFF6400000004FB04FB", StringUtil.byte2HexStr(reader.readBlockData((byte) 4)));
        // Block 4 becomes 120 and the backup copies it to block 5. Taking 50 off block 5 and
        // backing block 5 up onto itself leaves 70 in its first four bytes.
        assertEquals(0, reader.plusBlockData((byte) 4, new byte[]{20, 0, 0, 0}));
        assertEquals("00", backup(reader, 4, 5));
        assertEquals(0, reader.reduceBlockData((byte) 5, new byte[]{50, 0, 0, 0}));
        assertEquals("00", backup(reader, 5, 5));
        assertArrayEquals(new byte[]{70, 0, 0, 0}, java.util.Arrays.copyOf(card.blocks[5], 4));

        // An all-zero block fails the value-block check, because its inverted copy is not the
        // complement, so plus returns 2.
        assertEquals(0, reader.writeBlockData((byte) 6, new byte[16]));
        assertEquals(2, reader.plusBlockData((byte) 6, new byte[]{1, 0, 0, 0}));
        try {
            reader.readBlockData((byte) 8);
            fail("sector 2 is not authenticated");
        } catch (MifareDriverException e) {
            assertEquals("02", e.getErrCode());
        }
    }

    /**
     * Turns backupBlock's outcome into text: null when it returns, otherwise the exception's error
     * code.
     */
    private static String backup(MifareClassicReader reader, int block, int dest) throws Exception {
        try {
            reader.backupBlock((byte) block, (byte) dest);
            return null;
        } catch (MifareDriverException e) {
            return e.getErrCode();
        }
    }

    @Test
    public void ultraLightPages() throws Exception {
        MifareUltraLightReader reader = MifareUltraLightReader.getInstance();
        // No card has been tapped yet, so detection yields null.
        assertNull(reader.detectCard());
        byte[] key = new byte[16];
        CardArea.UltraLightCard card = new CardArea.UltraLightCard(new byte[7], 48, key, StringUtil.hexStr2Bytes("0004030101000B03"));
        cards.tap(0x84, new byte[7], new byte[]{0, 0x44}, card);
        assertTrue(reader.init());
        UltraLightInfo info = reader.detectCard();
        assertEquals(7, info.getSnr().length);
        assertFalse(info.isUltraLightCCard());
        // Writes are refused until authorise succeeds. After that, page 4 takes data while page 2
        // still refuses it.
        assertFalse(reader.writePageData((byte) 4, new byte[]{1, 2, 3, 4}));
        assertTrue(reader.authorise((byte) 16, key));
        assertTrue(reader.writePageData((byte) 4, new byte[]{1, 2, 3, 4}));
        assertFalse(reader.writePageData((byte) 2, new byte[]{1, 2, 3, 4}));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, reader.readPageData((byte) 4));
        assertTrue(reader.powerDown());
        assertTrue("power down does not lock the card", reader.writePageData((byte) 5, new byte[]{5}));
    }

    @Test
    public void memoryCards() throws Exception {
        AT24CardReader at24 = AT24CardReader.getInstance();
        // 0xFF means no card; after insertion the reported type equals the card's first
        // constructor argument.
        assertEquals(0xFF, at24.searchCard());
        cards.insertMemory(new CardArea.MemoryCard(1, null));
        assertEquals(1, at24.searchCard());
        // Reads before powerUp return null.
        assertNull(at24.readData(0, 4));
        assertEquals(0, at24.powerUp());
        assertTrue(at24.writeData(0x100, new byte[]{9, 8, 7}));
        assertArrayEquals(new byte[]{9, 8, 7}, at24.readData(0x100, 3));
        assertNull(at24.readData(0x2000, 1));

        byte[] psc = {0x12, 0x34, 0x56};
        CardArea.MemoryCard sle = new CardArea.MemoryCard(2, psc);
        cards.insertMemory(sle);
        SIM4442CardReader sim = SIM4442CardReader.getInstance();
        sim.powerUp();
        assertFalse(sim.writeData(40, new byte[]{1}));
        // A wrong PSC drops the remaining tries to 2 and the right one restores 3, while writes
        // fail until the PSC is verified.
        assertFalse(sim.verifyPassword(new byte[3]));
        assertEquals(2, sim.getRemainCount());
        assertTrue(sim.verifyPassword(psc));
        assertEquals(3, sim.getRemainCount());
        assertTrue(sim.writeData(0, new byte[]{0x55}));
        // Protection is set with byte 0's current value 0x55. After that, byte 0 refuses writes,
        // but it still reads back after the password change.
        assertTrue(sim.changeProtectedAreaStatus(0, new byte[]{0x55}));
        assertArrayEquals(new byte[]{0}, sim.readProtectedAreaStatus());
        assertFalse("byte 0 is protected", sim.writeData(0, new byte[]{0x66}));
        assertTrue(sim.modifyPassword(new byte[]{1, 1, 1}));
        assertArrayEquals(new byte[]{0x55}, sim.readData(0, 1));
        // A read from 250 of length 7 would end at 257 and is refused with null.
        assertNull(sim.readData(250, 7));

        // The two-byte value F0F0 serves here both as the erase key for zone 7 and as the verify
        // password.
        cards.insertMemory(new CardArea.MemoryCard(4, new byte[]{(byte) 0xF0, (byte) 0xF0}));
        AT102CardReader at102 = AT102CardReader.getInstance();
        at102.powerUp();
        assertFalse(at102.eraseApplicationZone((byte) 7, new byte[]{1, 1}));
        assertTrue(at102.eraseApplicationZone((byte) 7, new byte[]{(byte) 0xF0, (byte) 0xF0}));
        // Erased bytes read as 0xFF, which Java's signed bytes show as -1.
        assertArrayEquals(new byte[]{-1, -1}, at102.readData((byte) 7, 0, 2));
        assertTrue(at102.verifyPassword(new byte[]{(byte) 0xF0, (byte) 0xF0}));
        assertTrue(at102.modifyPassword(new byte[]{2, 2}));
        // After modifyPassword the old value no longer verifies.
        assertFalse(at102.verifyPassword(new byte[]{(byte) 0xF0, (byte) 0xF0}));

        cards.insertMemory(new CardArea.MemoryCard(6, new byte[]{7, 7, 7}));
        AT1608CardReader at1608 = AT1608CardReader.getInstance();
        at1608.powerUp();
        // Zone 1 refuses writes until its write password is verified, and zone 0x18 is refused
        // even after that.
        assertFalse(at1608.writeData(AT1608CardReader.USER_ZONE_1, 0, new byte[]{3}));
        assertTrue(at1608.verifyPassword(AT1608CardReader.USER_ZONE_1, AT1608CardReader.VERIFY_WRITE_PASSWORD, new byte[]{7, 7, 7}));
        assertTrue(at1608.writeData(AT1608CardReader.USER_ZONE_1, 0, new byte[]{3}));
        assertArrayEquals(new byte[]{3}, at1608.readData(AT1608CardReader.USER_ZONE_1, 0, 1));
        assertFalse(at1608.writeData((byte) 0x18, 0, new byte[]{3}));
        assertEquals(0, at1608.powerDown());
    }
}
