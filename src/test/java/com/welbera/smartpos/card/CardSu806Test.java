/*
 * Exercises the card classes after Host.install(true): CardReader's per-type callback search,
 * plain and encrypted Magcard track reads, and contact and contactless APDUs through Icc. It also
 * covers the RfReader status codes and BankCardReader's single callback. Every test drives the
 * fake CardArea of the fresh host made in setUp and collects asynchronous results in a queue. TK1,
 * TK2, ATR and SELECT are package-visible so that CardOtherTest reuses them.
 */
package com.welbera.smartpos.card;

import com.lordador.implement.RfReader;
import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.icc.Icc;
import com.welbera.smartpos.magcard.CardInfo;
import com.welbera.smartpos.magcard.Magcard;
import com.welbera.smartposapi.card.BankCardInfo;
import com.welbera.smartposapi.card.BankCardReader;
import com.welbera.smartposapi.card.CardSearchCallback;
import com.welbera.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import host.CardArea;
import host.Host;

import static org.junit.Assert.*;

/** The card facade on the su806: search, mag stripe, IC/RF APDUs, the kernel's RF reader, BankCardReader. */
@RunWith(RobolectricTestRunner.class)
public class CardSu806Test {
    /**
     * Track 1 with the same card number as TK2; swiping both lets readUnEncryptTrack return each
     * one unchanged.
     */
    static final String TK1 = "B6222600000000001^TEST/CARD^25122010000000000000";
    /**
     * Card number 6222600000000001, then after '=' the four digits 2512, which the encrypted read
     * returns as the valid date, and the three digits 201, returned as the service code.
     */
    static final String TK2 = "6222600000000001=25122011234567890";
    static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};
    static final byte[] AID = StringUtil.hexStr2Bytes("A000000333010101");
    /**
     * SELECT by name: header 00A40400, Lc 08, then the eight AID bytes.
     */
    static final byte[] SELECT = StringUtil.hexStr2Bytes("00A4040008A000000333010101");
    private CardArea cards;
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        cards = Host.install(true).cards;
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits up to five seconds for the next callback summary; null means none came.
     */
    private String next() throws InterruptedException {
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void searchFindsEachCardAndTimesOut() throws Exception {
        CardReader reader = CardReader.getInstance();
        reader.setMagCardSearchCallback(ret -> results.add("mag " + ret));
        reader.setIcCardSearchCallback(ret -> results.add("ic " + ret));
        reader.setRfSearchCallback((ret, type, snr, atqa) -> results.add("rf " + ret + " " + Integer.toHexString(type) + " " + StringUtil.byte2HexStr(snr)));

        // A combined search opens the magnetic reader at once, and the swipe's result closes it
        // again.
        reader.searchCard(CardReader.NON_CONTACT_AND_MAGNETIC_AND_IC_CARD, 10);
        assertTrue(reader.isMagOpen());
        cards.swipe(TK1, TK2, null);
        assertEquals("mag 0", next());
        assertFalse(reader.isMagOpen());

        reader.searchCard(CardReader.MAGNETIC_AND_IC_CARD, 10, 1);
        cards.insert(0, new CardArea.ApduCard(ATR));
        assertEquals("ic 0", next());
        // Emptying slot 0 keeps the inserted card out of the later searches.
        cards.insert(0, null);

        reader.searchCard(CardReader.NON_CONTACT_CARD, 10);
        cards.tap(0x14, new byte[]{1, 2, 3, 4}, new byte[]{0, 4}, new CardArea.ApduCard(ATR));
        assertEquals("rf 0 14 01020304", next());
        // Empties the field so the timeout search below finds no card.
        cards.tap(0, null, null, null);

        // With no card present both readers time out, in this order: RF reports ret 1 with type 0
        // and an empty serial, then IC reports 1.
        reader.searchCard(CardReader.NON_CONTACT_AND_IC_CARD, 300L);
        assertEquals("rf 1 0 ", next());
        assertEquals("ic 1", next());

        reader.searchCard(CardReader.MAGNETIC_CARD, 10);
        // Stopping before the swipe means no callback arrives and the magnetic reader is left
        // closed.
        reader.stopSearch(CardReader.MAGNETIC_CARD);
        cards.swipe(TK1, TK2, null);
        assertNull("no result after stop", results.poll(500, TimeUnit.MILLISECONDS));
        assertFalse(reader.isMagOpen());
    }

    @Test
    public void magStripePlainAndEncrypted() throws Exception {
        Magcard mag = Magcard.getInstance();
        mag.Mag_Open();
        // 0xFF means nothing has been swiped yet, and the track read then gives null.
        assertEquals(0xFF, mag.Mag_Swiped());
        assertNull(mag.readUnEncryptTrack());
        cards.swipe(TK1, TK2, null);
        assertEquals(Magcard.ALREADY_SWIPE, mag.Mag_Swiped());
        CardInfo info = mag.readUnEncryptTrack();
        assertEquals("6222600000000001", info.getCardNo());
        assertEquals(TK1, info.getTk1());
        assertEquals(TK2, info.getTk2());
        assertNull(info.getTk3());
        // With LRC checking not switched on, track 2's valid result is 2.
        assertEquals("tracks not checked", 2, info.getTk2ValidResult());

        // With LRC checking on, a swipe of tracks 2 and 3 only reads back as 0 for the absent
        // track 1 and 1 for each present track.
        mag.setIsCheckLrc(true);
        cards.swipe(null, TK2, "996222600000000001");
        info = com.welbera.smartpos.magcard.CmdMagcard.getInstance().readTrackUnEncrypt(false);
        assertEquals(Arrays.asList(0, 1, 1), Arrays.asList(info.getTk1ValidResult(), info.getTk2ValidResult(), info.getTk3ValidResult()));
        // Magcard is a singleton, so the flag is switched back before the next reads.
        mag.setIsCheckLrc(false);

        byte[] key = StringUtil.hexStr2Bytes("0123456789ABCDEFFEDCBA9876543210");
        // The fake gives the key only for index 3, which is the key index passed to the encrypted
        // read below.
        cards.trackKey = index -> index == 3 ? key : null;
        cards.swipe(TK1, TK2, null);
        info = mag.readTrackDataWithEncrypted(Magcard.KEY_MODE_MK_SK, Magcard.READ_TRACK_2_DATA, new byte[10],
                Magcard.ENCRYPTION_ALGORITHM_ECB, (byte) 3, new byte[8], new byte[12], Magcard.ALGORITHM_MODE_ECB, null, false);
        // Decrypting with the same 3DES key and no padding mode yields TK2 plus padding, and trim
        // strips the padding because String.trim drops every char at or below a space, zero bytes
        // included.
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        assertEquals(TK2, new String(cipher.doFinal(StringUtil.hexStr2Bytes(info.getEncryptedTk2()))).trim());
        // Only track 2 was requested, so track 1 has no ciphertext.
        assertNull(info.getEncryptedTk1());
        assertEquals("2512", info.getValidDate());
        assertEquals("201", info.getServiceCode());
        try {
            // A key mode of 5 is rejected with the parameter error code.
            mag.readTrackDataWithEncrypted((byte) 5, Magcard.READ_TRACK_2_DATA, new byte[10],
                    Magcard.ENCRYPTION_ALGORITHM_ECB, (byte) 3, new byte[8], new byte[12], Magcard.ALGORITHM_MODE_ECB, null, false);
            fail("bad key mode");
        } catch (SDKException e) {
            assertEquals(SDKException.SDK_CMD_ERROR_PARAM[0], e.getErrCode());
        }
        assertTrue(mag.stopSearchCard());
        mag.Mag_Close();
    }

    @Test
    public void iccAndRfApdu() throws Exception {
        Icc icc = Icc.getInstance();
        // An empty slot gives one zero byte, and iccInit then gives null.
        assertArrayEquals(new byte[]{0}, icc.detection(Icc.ICC_CARD_0));
        assertNull(icc.iccInit(Icc.INIT_TYEP_IC));
        // The card holds the AID and a record 1 in SFI 1 whose content is 70 00.
        cards.insert(0, new CardArea.ApduCard(ATR, AID).record(1, 1, new byte[]{0x70, 0}));
        assertEquals(Icc.IC_CARD_ON, icc.checkCardOn(Icc.IC_CARD));
        assertEquals(2, icc.Icc_Ready());
        assertArrayEquals(ATR, icc.init(Icc.INIT_TYEP_IC));
        assertEquals("6F0A8408A0000003330101019000", StringUtil.byte2HexStr(icc.IsoCommand(Icc.INIT_TYEP_IC, SELECT)));
        // READ RECORD 00B2010C00: P1 01 is the record number and P2 0C is (SFI 1 << 3) | 4, so the
        // stored 7000 comes back followed by 9000.
        assertEquals("70009000", StringUtil.byte2HexStr(icc.IsoCommand(Icc.INIT_TYEP_IC, StringUtil.hexStr2Bytes("00B2010C00"))));
        assertTrue(icc.close(Icc.INIT_TYEP_IC));
        try {
            // PSAM3 is refused with the parameter error code.
            icc.init(Icc.INIT_TYEP_PSAM3);
            fail("slot 3");
        } catch (SDKException e) {
            assertEquals(SDKException.SDK_CMD_ERROR_PARAM[0], e.getErrCode());
        }

        // Before any tap, RF_Ready gives null and the RF card shows as off.
        assertNull(icc.RF_Ready());
        assertEquals(Icc.RFID_CARD_OFF, icc.checkCardOn(Icc.RFID_CARD));
        cards.tap(0x24, new byte[]{9, 9, 9, 9}, new byte[]{0, 0}, new CardArea.ApduCard(ATR, AID));
        RFSearchResult rf = icc.RF_Ready();
        assertEquals(0x24, rf.getCaryType());
        assertArrayEquals(new byte[]{9, 9, 9, 9}, rf.getSNR());
        assertEquals(4, icc.checkRfc());
        assertArrayEquals(ATR, icc.init(Icc.INIT_TYEP_RF));
        // The RF response is the same 14 bytes as the contact one, so bytes 12 and 13 hold its
        // status word.
        assertEquals("9000", StringUtil.byte2HexStr(Arrays.copyOfRange(icc.IsoCommand(Icc.INIT_TYEP_RF, SELECT), 12, 14)));
        assertTrue(icc.close(Icc.INIT_TYEP_RF));
    }

    @Test
    public void kernelRfReader() {
        RfReader reader = RfReader.getInstance();
        // With nothing tapped, poll returns -40007; a type 0x84 tap returns -40002, as the message
        // says.
        assertEquals("no card", -40007, reader.poll(0));
        cards.tap(0x84, new byte[4], new byte[2], null);
        assertEquals("two cards", -40002, reader.poll(0));
        cards.tap(0x14, new byte[4], new byte[2], new CardArea.ApduCard(ATR, AID));
        assertEquals(0, reader.poll(0));
        assertEquals(0, reader.active());
        byte[] rsp = new byte[64];
        // transmit returns the response length, 14, when the buffer holds 64 bytes.
        assertEquals(14, reader.transmit(SELECT, rsp, (byte) 64));
        // A 4-byte buffer cannot hold the 14-byte response, which gives -40006.
        assertEquals(-40006, reader.transmit(SELECT, new byte[4], (byte) 4));
        assertEquals(0, reader.deactive());
        // After deactive, transmit gives the same -40007 as when no card was present.
        assertEquals(-40007, reader.transmit(SELECT, rsp, (byte) 64));
    }

    @Test
    public void bankCardReaderOneCallback() throws Exception {
        BankCardReader reader = BankCardReader.getInstance();
        reader.setCardSearchCallback(new CardSearchCallback() {
            @Override
            public void onSearchResult(int ret, BankCardInfo info) {
                // Magnetic results carry a CardInfo and append its chip flag; the IC result shows
                // no flag, so its info is not a CardInfo.
                results.add(ret + " " + info.getSwipeType() + (info instanceof CardInfo ? " chip=" + ((CardInfo) info).isChipCard() : ""));
            }
        });
        reader.searchCard(BankCardReader.MAGNETIC_AND_IC_CARD, 10);
        cards.swipe(TK1, TK2, null);
        // Track 2 with service code 201 reports chip=true.
        assertEquals(CardSearchCallback.RESULT_MAG_SUCCESS + " MAG chip=true", next());
        reader.searchCard(BankCardReader.MAGNETIC_CARD, 10);
        // This track 2 has service code 101 after the date digits 2512, and it reports chip=false.
        cards.swipe(null, "6222600000000001=2512101", null);
        assertEquals(CardSearchCallback.RESULT_MAG_SUCCESS + " MAG chip=false", next());
        reader.searchCard(BankCardReader.NON_CONTACT_AND_IC_CARD, 10);
        cards.insert(0, new CardArea.ApduCard(ATR));
        assertEquals(CardSearchCallback.RESULT_IC_SUCCESS + " IC", next());
    }
}
