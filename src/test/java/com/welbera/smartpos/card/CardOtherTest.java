/*
 * Exercises the card classes after Host.install(false): callback and blocking searches, magnetic
 * and M1 reads, the NFC driver, a PSAM slot and the scanner-backed QR read. Each test drives the
 * fake CardArea with swipe, insert and tap. It then reads results either directly or from a queue
 * fed by the callbacks. Track, ATR and SELECT fixtures come from CardSu806Test, so both devices
 * see the same cards.
 */
package com.welbera.smartpos.card;

import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.card.rf.NfcCommInfo;
import com.welbera.smartpos.card.rf.NfcDriver;
import com.welbera.smartpos.icc.Icc;
import com.welbera.smartpos.magcard.CmdMagcard;
import com.welbera.smartpos.magcard.Magcard;
import com.welbera.smartpos.magcard.SearchResult;
import com.welbera.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import host.CardArea;
import host.Host;

import static com.welbera.smartpos.card.CardSu806Test.ATR;
import static com.welbera.smartpos.card.CardSu806Test.SELECT;
import static com.welbera.smartpos.card.CardSu806Test.TK2;
import static org.junit.Assert.*;

/** The card facade on the other device: its backend (evretec) joined to the su806 classes. */
@RunWith(RobolectricTestRunner.class)
public class CardOtherTest {
    /**
     * Serial number given to every tapped card; the callbacks print it as hex 05060708.
     */
    private static final byte[] UID = {5, 6, 7, 8};
    private CardArea cards;
    /**
     * Callbacks append a one-line summary here, and tests take it with a timed poll because the
     * result may come after the tap or swipe has returned.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        // Keeps the card area of a fresh host, and init runs after the install so it sees this
        // host.
        cards = Host.install(false).cards;
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchAndM1Search() throws Exception {
        CardReader reader = CardReader.getInstance();
        reader.setRfSearchCallback((ret, type, snr, atqa) -> results.add(ret + " " + Integer.toHexString(type) + " " + StringUtil.byte2HexStr(snr)));
        reader.setMagCardSearchCallback(ret -> results.add("mag " + ret));
        reader.searchM1Card(10);
        // A tap of type 0x44 carrying a Mifare card makes the RF callback report ret 0, the type
        // in hex and the UID, which gives 0 44 05060708.
        cards.tap(0x44, UID, new byte[]{0, 4}, new CardArea.MifareCard(UID, new byte[6], new byte[6]));
        assertEquals("0 44 05060708", results.poll(5, TimeUnit.SECONDS));
        reader.searchCard(CardReader.MAGNETIC_CARD, 10);
        // Only track 2 is supplied, and that is enough for the magnetic callback to report 0.
        cards.swipe(null, TK2, null);
        assertEquals("mag 0", results.poll(5, TimeUnit.SECONDS));
        reader.closeCardReader();
        try {
            // After closeCardReader this setter throws UnsupportedOperationException on this
            // device; the fail call marks the case where it does not.
            reader.setPreSearchRfCardType((byte) 0x44);
            fail("NONE");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void blockingSearchAndMagRead() throws Exception {
        Magcard mag = Magcard.getInstance();
        // With no card present, the 200 ms blocking search ends with SEARCH_RESULT_FAILED.
        assertEquals(Magcard.SEARCH_RESULT_FAILED, mag.search(Magcard.MAGNETIC_AND_IC_CARD, 200));
        // A background thread swipes after 300 ms while the search below waits up to 5000 ms, so
        // the search has to pick up a swipe that happens after it started.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            cards.swipe(null, TK2, null);
        }).start();
        assertEquals(Magcard.SEARCH_RESULT_READ_CARD_SUCCESS, mag.search(Magcard.MAGNETIC_CARD, 5000));
        // The card number is the part of track 2 before the '='.
        assertEquals("6222600000000001", mag.readUnEncryptTrack(true).getCardNo());

        cards.insert(0, new CardArea.ApduCard(ATR));
        assertEquals(Magcard.SEARCH_RESULT_IC_CARD_INSERTED, mag.search(2000));
        assertEquals(2, CmdMagcard.getInstance().getInsertCardStatus());
        // A type 0x44 tap with no card content is still found as an M1 card, and readM1Card
        // returns its UID as hex.
        cards.tap(0x44, UID, new byte[]{0, 4}, null);
        SearchResult found = mag.searchCard(Magcard.NON_CONTACT_CARD, 1000);
        assertEquals(Magcard.SEARCH_RESULT_FIND_NON_CONTAC_M1_CARD, found.getSearchRespCode());
        assertArrayEquals(UID, found.getSerialNo());
        assertEquals("05060708", mag.readM1Card(1000));
        assertArrayEquals(UID, CmdMagcard.getInstance().getM1CardStatus().getSNR());
        // Replacing it with a type 0x14 tap makes both M1 queries return null.
        cards.tap(0x14, UID, new byte[]{0, 4}, null);
        assertNull(CmdMagcard.getInstance().getM1CardStatus());
        assertNull(mag.readM1Card(100));
    }

    @Test
    public void nfcDriverAndPsam() throws Exception {
        NfcDriver nfc = NfcDriver.getInstance();
        nfc.checkCard(5, (ret, type, uid, atqa, sak) -> results.add(ret + " " + Integer.toHexString(type) + " " + StringUtil.byte2HexStr(uid)));
        assertFalse(nfc.nfcCardexist(NfcDriver.CARD_TYPE_RF_NFC));
        // This card carries the AID, so the SELECT below gets a response ending in 9000.
        cards.tap(0x14, UID, new byte[]{0, 4}, new CardArea.ApduCard(ATR, StringUtil.hexStr2Bytes("A000000333010101")));
        assertEquals("0 14 05060708", results.poll(5, TimeUnit.SECONDS));
        assertTrue(nfc.nfcCardexist(NfcDriver.CARD_TYPE_RF_NFC));
        assertTrue(nfc.nfcPowerOn(NfcDriver.CARD_TYPE_RF_NFC));
        NfcCommInfo info = nfc.nfcComm(NfcDriver.CARD_TYPE_RF_NFC, SELECT);
        assertEquals(0, info.getCode());
        assertTrue(StringUtil.byte2HexStr(info.getData()).endsWith("9000"));
        assertTrue(nfc.nfcPowerOff(NfcDriver.CARD_TYPE_RF_NFC));
        // A tap of type 0 with no data empties the field before the stopped search is checked.
        cards.tap(0, null, null, null);
        nfc.startSearchCard(0);
        nfc.stopSearch(NfcDriver.CARD_TYPE_RF_NFC);
        Thread.sleep(300); // the search thread ends within one 100 ms round
        cards.tap(0x14, UID, new byte[]{0, 4}, null);
        // No callback within 500 ms shows that stopSearch ended the search started just before it.
        assertNull(results.poll(500, TimeUnit.MILLISECONDS));

        Icc icc = Icc.getInstance();
        cards.insert(1, new CardArea.ApduCard(ATR));
        assertArrayEquals(ATR, icc.psamReset(Icc.INIT_TYEP_PSAM1, Icc.INIT_MODE_RESET));
        // The PSAM card in slot 1 was built without an AID, and it answers the SELECT with 6A82
        // instead of 9000.
        assertEquals("6A82", StringUtil.byte2HexStr(icc.SAMCommond(Icc.INIT_TYEP_PSAM1, (byte) 0, SELECT)));
        assertTrue(icc.close(Icc.INIT_TYEP_PSAM1));
    }

    @Test
    public void qrCodeThroughTheScanner() throws Exception {
        // Nothing has been presented to the scanner yet, so this read gives null.
        assertNull(Icc.getInstance().QRCode((byte) 1));
        Host.scanner.present("6901234567892");
        // The presented code comes back as the bytes of the same string.
        assertEquals("6901234567892", new String(Icc.getInstance().QRCode((byte) 2)));
    }
}
