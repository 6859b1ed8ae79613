/*
 * Runs each card reader call against the host's card area, first with no card and then after the
 * run swipes, inserts or taps one, and prints every result. Search callbacks go on CardReader
 * before any search, and the readers follow in a fixed order: magnetic, contact IC, kernel RF,
 * NFC, Mifare Classic, UltraLight, SLE4442 and bank card. Later jobs read the card an earlier line
 * presented, such as the NFC calls using the card tapped for the kernel RF poll, so moving steps
 * changes what they find. show turns a thrown exception into printed text, so one failing job does
 * not stop the run.
 */
package example;

import com.lordador.implement.RfReader;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.card.CardReader;
import com.welbera.smartpos.card.rf.NfcDriver;
import com.welbera.smartpos.icc.Icc;
import com.welbera.smartpos.magcard.CardInfo;
import com.welbera.smartpos.magcard.Magcard;
import com.welbera.smartposapi.card.BankCardReader;
import com.welbera.smartposapi.card.logical.SIM4442CardReader;
import com.welbera.smartposapi.card.mifare.MifareClassicReader;
import com.welbera.smartposapi.card.mifare.MifareUltraLightReader;
import com.welbera.utils.StringUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import host.CardArea;
import host.Host;

/**
 * The card jobs, each with no card and then with a card the stand-in presents, and a mistake the
 * code checks: ./run main example.CardExample (DEVICE=other for the other device).
 */
public class CardExample {
    /**
     * ATR and AID build the APDU card for both the contact slot and the tap, so the IC, kernel RF
     * and NFC paths all answer SELECT from the same card.
     */
    static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};
    static final byte[] AID = StringUtil.hexStr2Bytes("A000000333010101");
    /**
     * An ISO 7816 SELECT by name: 00 A4 04 00, then Lc 08 and the eight AID bytes, matching AID
     * above.
     */
    static final byte[] SELECT = StringUtil.hexStr2Bytes("00A4040008A000000333010101");
    /**
     * The four-byte identifier given to the tapped cards, and the UID that the Mifare auth calls
     * pass.
     */
    static final byte[] UID = {1, 2, 3, 4};

    public static void main(String[] args) throws Exception {
        // Done first, so every getInstance below runs on an initialised DeviceMaster.
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
        CardArea cards = Host.sunSdk.cards;

        CardReader reader = CardReader.getInstance();
        // All three callbacks are set before searchCard, because a search reports only through
        // them.
        reader.setMagCardSearchCallback(ret -> System.out.println("  mag search callback: " + ret));
        reader.setIcCardSearchCallback(ret -> System.out.println("  IC search callback: " + ret));
        reader.setRfSearchCallback((ret, type, snr, atqa) -> System.out.println("  RF search callback: " + ret
                + " type " + Integer.toHexString(type) + " uid " + StringUtil.byte2HexStr(snr)));
        System.out.println("search mag/IC/RF, 1 s, no card");
        // A one-second search with nothing presented; the 1.5 s sleep outlasts it, so its callback
        // prints before the magnetic search starts.
        reader.searchCard(CardReader.NON_CONTACT_AND_MAGNETIC_AND_IC_CARD, 1);
        Thread.sleep(1500);
        System.out.println("search mag, then a swipe");
        reader.searchCard(CardReader.MAGNETIC_CARD, 10);
        cards.swipe("B6222600000000001^TEST/CARD^25122010000000000000", "6222600000000001=25122011234567890", null);
        // Gives the swipe's callback time to print before the reader is closed.
        Thread.sleep(500);
        reader.closeCardReader();

        Magcard mag = Magcard.getInstance();
        // Read before Mag_Open and before any swipe, so the status and tracks show the reader's
        // state with nothing swiped.
        show("mag swipe status (no swipe)", mag::Mag_Swiped);
        show("mag plain tracks", () -> mag.readUnEncryptTrack());
        // LRC checking is switched on before Mag_Open, and the swipe comes only after the reader
        // is open.
        mag.setIsCheckLrc(true);
        mag.Mag_Open();
        cards.swipe(null, "6222600000000001=2512101", null);
        show("mag swipe status", mag::Mag_Swiped);
        show("mag plain tracks, LRC checked", () -> mag.readUnEncryptTrack());
        // Supplies a key only for index 1 and null for any other index; the encrypted read below
        // passes (byte) 1 as its key index, so it finds this key.
        cards.trackKey = index -> index == 1 ? StringUtil.hexStr2Bytes("0123456789ABCDEFFEDCBA9876543210") : null;
        cards.swipe(null, "6222600000000001=2512101", null);
        show("mag encrypted track 2", () -> mag.readTrackDataWithEncrypted(Magcard.KEY_MODE_MK_SK, Magcard.READ_TRACK_2_DATA,
                new byte[10], Magcard.ENCRYPTION_ALGORITHM_ECB, (byte) 1, new byte[8], new byte[12], Magcard.ALGORITHM_MODE_ECB, null, false));
        // Identical to the read above except for track mode 9, which is none of the READ_TRACK
        // constants, so this prints how that mode is answered.
        show("mag encrypted, bad track mode", () -> mag.readTrackDataWithEncrypted(Magcard.KEY_MODE_MK_SK, (byte) 9,
                new byte[10], Magcard.ENCRYPTION_ALGORITHM_ECB, (byte) 1, new byte[8], new byte[12], Magcard.ALGORITHM_MODE_ECB, null, false));
        mag.Mag_Close();

        Icc icc = Icc.getInstance();
        // Powered on before anything is inserted, to print the no-card result.
        show("IC power on (no card)", () -> icc.init(Icc.INIT_TYEP_IC));
        cards.insert(0, new CardArea.ApduCard(ATR, AID));
        show("IC detect", () -> icc.detection(Icc.ICC_CARD_0));
        show("IC power on", () -> icc.init(Icc.INIT_TYEP_IC));
        show("IC SELECT", () -> icc.IsoCommand(Icc.INIT_TYEP_IC, SELECT));
        show("IC power off", () -> icc.close(Icc.INIT_TYEP_IC));
        // Nothing is ever inserted for the PSAM3 slot.
        show("slot 3", () -> icc.init(Icc.INIT_TYEP_PSAM3));
        show("RF ready (no card)", icc::RF_Ready);
        // Polled before the tap on the next line, so this shows the empty field.
        show("kernel RF poll (no card)", () -> RfReader.getInstance().poll(0));
        cards.tap(0x14, UID, new byte[]{0, 4}, new CardArea.ApduCard(ATR, AID));
        show("kernel RF poll", () -> RfReader.getInstance().poll(0));
        show("kernel RF active", () -> RfReader.getInstance().active());
        // Passes a 64-byte response buffer, and its length as 64.
        show("kernel RF transmit SELECT", () -> RfReader.getInstance().transmit(SELECT, new byte[64], (byte) 64));
        show("kernel RF deactive", () -> RfReader.getInstance().deactive());

        NfcDriver nfc = NfcDriver.getInstance();
        show("NFC card exists", () -> nfc.nfcCardexist(NfcDriver.CARD_TYPE_RF_NFC));
        show("NFC power on", () -> nfc.nfcPowerOn(NfcDriver.CARD_TYPE_RF_NFC));
        show("NFC SELECT", () -> nfc.nfcComm(NfcDriver.CARD_TYPE_RF_NFC, SELECT).getData());
        show("NFC power off", () -> nfc.nfcPowerOff(NfcDriver.CARD_TYPE_RF_NFC));

        MifareClassicReader m1 = MifareClassicReader.getInstance();
        // Six bytes of -1, which is 0xFF in each byte; the same array goes to the card as both
        // keys on the tap below.
        byte[] key = {-1, -1, -1, -1, -1, -1};
        // Tried before the Mifare card is tapped.
        show("M1 auth (no card)", () -> m1.authBlockWithExternalKey((byte) 4, key, MifareClassicReader.KEY_A, UID));
        cards.tap(0x44, UID, new byte[]{0, 4}, new CardArea.MifareCard(UID, key, key));
        show("blocking search (other device)", () -> mag.searchCard(Magcard.NON_CONTACT_CARD, 500));
        show("M1 card number (other device)", () -> mag.readM1Card(500));
        // Block 4 is authenticated here before it is formatted, incremented and backed up below.
        show("M1 auth", () -> m1.authBlockWithExternalKey((byte) 4, key, MifareClassicReader.KEY_A, UID));
        show("M1 auth block 64", () -> m1.authBlockWithExternalKey((byte) 64, key, MifareClassicReader.KEY_A, UID));
        // The steps must run in this order: block 4 becomes a value block of 100, is raised by the
        // four bytes {5, 0, 0, 0}, and is then copied into block 5, which the read at the end
        // shows.
        show("M1 value block 100", () -> m1.formatBlockAsEP((byte) 4, 100));
        show("M1 increment 5", () -> m1.plusBlockData((byte) 4, new byte[]{5, 0, 0, 0}));
        show("M1 backup into block 5", () -> {
            // backupBlock returns nothing, so the lambda returns null to fit Callable.
            m1.backupBlock((byte) 4, (byte) 5);
            return null;
        });
        show("M1 read block 5", () -> m1.readBlockData((byte) 5));

        MifareUltraLightReader ul = MifareUltraLightReader.getInstance();
        cards.tap(0x84, new byte[7], new byte[]{0, 0x44}, new CardArea.UltraLightCard(new byte[7], 16, null, StringUtil.hexStr2Bytes("0004030101000B03")));
        show("UltraLight detect", () -> ul.detectCard().getCardTypeOfUltralight());
        show("UltraLight write page 4", () -> ul.writePageData((byte) 4, new byte[]{1, 2, 3, 4}));
        show("UltraLight read page 4", () -> ul.readPageData((byte) 4));
        // Writes a single byte to page 2, against the four bytes written to page 4.
        show("UltraLight write page 2", () -> ul.writePageData((byte) 2, new byte[]{1}));

        SIM4442CardReader sle = SIM4442CardReader.getInstance();
        show("SLE4442 search (no card)", sle::searchCard);
        // The card's password is the three bytes 12 34 56, the same bytes the second
        // verifyPassword sends.
        cards.insertMemory(new CardArea.MemoryCard(2, new byte[]{0x12, 0x34, 0x56}));
        show("SLE4442 search", sle::searchCard);
        show("SLE4442 power up", sle::powerUp);
        // Three zero bytes are sent first, so getRemainCount runs after a failed attempt and
        // before the right password.
        show("SLE4442 wrong password", () -> sle.verifyPassword(new byte[3]));
        show("SLE4442 tries left", sle::getRemainCount);
        show("SLE4442 password", () -> sle.verifyPassword(new byte[]{0x12, 0x34, 0x56}));
        // The write comes after the right password, and the read at the same address follows it.
        show("SLE4442 write 0x20", () -> sle.writeData(0x20, new byte[]{0x42}));
        show("SLE4442 read 0x20", () -> sle.readData(0x20, 1));
        // Starts at 0xFF, the highest address one byte can hold, and asks for two bytes.
        show("SLE4442 read past the end", () -> sle.readData(0xFF, 2));

        BankCardReader bank = BankCardReader.getInstance();
        bank.setCardSearchCallback(new com.welbera.smartposapi.card.CardSearchCallback() {
            @Override
            public void onSearchResult(int ret, com.welbera.smartposapi.card.BankCardInfo info) {
                // isChipCard is printed only when info is a CardInfo; any other BankCardInfo
                // prints without it.
                System.out.println("  bank card callback: " + ret + " " + info.getSwipeType() + " " + info
                        + (info instanceof CardInfo ? " chip card " + ((CardInfo) info).isChipCard() : ""));
            }
        });
        System.out.println("bank card search, a chip card swiped");
        bank.searchCard(BankCardReader.MAGNETIC_AND_IC_CARD, 10);
        // The swipe follows searchCard, and the sleep keeps main alive until the callback has
        // printed.
        cards.swipe(null, "6222600000000001=2512201", null);
        Thread.sleep(500);
    }

    /**
     * Calls the job and prints one line, "job: result", whether the call returned or threw.
     */
    static void show(String job, Callable<?> call) {
        Object result;
        try {
            result = call.call();
        } catch (Exception e) {
            // A thrown exception becomes its simple class name and message, and prints in place of
            // the result.
            result = e.getClass().getSimpleName() + " " + e.getMessage();
        }
        // Byte arrays print as hex and anything else through string concatenation, so a null
        // result prints as "null".
        System.out.println(job + ": " + (result instanceof byte[] ? StringUtil.byte2HexStr((byte[]) result) : result));
    }
}
