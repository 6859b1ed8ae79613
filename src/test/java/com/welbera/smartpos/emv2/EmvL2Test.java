/*
 * Runs EmvL2 against a fake contact card after Host.install(true). setUp loads one contact AID and
 * inserts an EmvCard whose PIN is 1234. The tests then check how AIDs, CAPKs and terminal
 * configuration are stored, and drive one purchase through the synchronous callback and one
 * through the asynchronous handlers. The callbacks log the steps they see into calls, so the order
 * is checked as one string, and tlv reads tags back from the kernel afterwards. The asynchronous
 * run is completed with a second authorisation.
 */
package com.welbera.smartpos.emv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welbera.middleware.emvl2lib.EmvAidCandidate;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.middleware.emvl2lib.EmvRiskManageResult;
import com.welbera.middleware.emvl2lib.EmvStartProcessParam;
import com.welbera.middleware.emvl2lib.RupayServiceConfig;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartposapi.annotation.AidType;
import com.welbera.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.EmvCard;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class EmvL2Test {
    /**
     * One contact AID as TLV hex; the tests derive further AIDs by replacing the AID digits inside
     * it.
     */
    static final String AID = "9F0607A0000000031010" + "DF010100" + "DF1105D84000A800" + "DF1205D84004F800"
            + "DF13050010000000" + "9F1B0400002710";
    /**
     * One CAPK record as TLV hex; a second record is made by replacing three of its tags.
     */
    static final String CAPK = "9F0605A000000003" + "9F220192" + "DF050420301231" + "DF070101" + "DF0281030B1C2D"
            + "DF040103" + "DF031403E4D4C3B2A1000000000000000000000000000000";

    private final List<String> calls = new ArrayList<>();
    private EmvL2 emv;

    @Before
    public void setUp() throws Exception {
        Host.install(true);
        Context context = RuntimeEnvironment.getApplication();
        DeviceMaster.getInstance().init(context);
        emv = EmvL2.getInstance(context, context.getPackageName());
        emv.init();
        emv.addAids(new String[]{AID});
        // The card's PIN is 1234, which is what the PIN callbacks must supply to pass.
        Host.sunSdk.cards.insert(0, new EmvCard("A0000000031010", "VISA", "4761739001010010", "251231", "1234",
                new byte[16], false, "4103", "1F00"));
    }

    /**
     * A purchase of amount 100 with EC support on; the currency code goes in as the ASCII bytes of
     * 0156.
     */
    private static EmvStartProcessParam purchase() {
        return new EmvStartProcessParam().setmTransAmt(100).setmTransDate(new byte[]{0x25, 0x01, 0x31})
                .setmTransTime(new byte[]{0x12, 0, 0}).setmTransCurrCode("0156".getBytes()).setmIsSupportEC(true);
    }

    /**
     * Hex of the TLV the kernel holds for the given tags, with tag and length included, as in
     * 9F1A020840.
     */
    private String tlv(String tags) {
        return StringUtil.byte2HexStr(emv.getTLVData(StringUtil.hexStr2Bytes(tags)));
    }

    @Test
    public void aidsCapksAndConfigurationAreHeld() {
        assertEquals(0, emv.addAids(new String[]{AID.replace("031010", "032010")}));
        // AIDs added without a type also count as contactless: two added that way plus one
        // contactless AID gives 3.
        assertEquals(0, emv.addAids(new String[]{AID.replace("031010", "041010")}, AidType.CONTACTLESS_TYPE));
        assertEquals(2, emv.getAidsNum(AidType.CONTACT_TYPE));
        assertEquals(3, emv.getAidsNum(AidType.CONTACTLESS_TYPE));
        // A truncated AID record is refused with -1.
        assertEquals(-1, emv.addAids(new String[]{"9F0607A000"}));
        assertEquals(0, emv.deleteAid(StringUtil.hexStr2Bytes("A0000000032010")));
        assertEquals(1, emv.getAidsNum(AidType.CONTACT_TYPE));
        emv.clearAids();
        assertEquals(0, emv.getAidsNum(AidType.CONTACT_TYPE));

        String sm2 = CAPK.replace("9F220192", "9F220193").replace("DF070101", "DF070104").replace("DF0281030B1C2D", "DF020411223344");
        assertEquals(0, emv.addCapks(new String[]{CAPK, sm2}));
        // A truncated CAPK is refused, and the count of 2 below shows it was not stored.
        assertEquals(-1, emv.addCapks(new String[]{CAPK.substring(0, 40)}));
        assertEquals(2, emv.getCapksNum());
        emv.clearCapks();
        assertEquals(0, emv.getCapksNum());

        assertEquals("0156", new String(emv.getTermConfig().getTermCountryCode()));
        RupayServiceConfig rupay = new RupayServiceConfig();
        assertEquals(0, emv.setRupayServiceConfig(rupay));
        assertSame(rupay, emv.getRupayServiceConfig());
        // Setting a Rupay config also sets the terminal config's rupayIsServiceBased byte to 1,
        // which is read here by reflection.
        assertEquals((byte) 1, (byte) ReflectionHelpers.getField(emv.getTermConfig(), "rupayIsServiceBased"));

        emv.setTLV(0x9F1A, new byte[]{0x08, 0x40});
        // setTLV stores 0840 under 9F1A, and the read back gives the tag, length 02 and the value.
        assertEquals("9F1A020840", tlv("9F1A"));
    }

    @Test
    public void syncTransactionRunsTheCallbacksInOrder() {
        // MIN_VALUE marks that processResult has not been called yet.
        int[] result = {Integer.MIN_VALUE};
        emv.startProcess(purchase(), new SyncEmvCallback() {
            public int aidSelect(EmvAidCandidate[] list) {
                calls.add("aid " + list.length);
                return 0;
            }

            public int confirmEC() {
                calls.add("ec");
                return 0;
            }

            public int panCofirm(byte[] pan) {
                calls.add("pan " + new String(pan));
                return 0;
            }

            public int lcdMsg(byte[] title, byte[] msg, boolean yesNo, int timeout) {
                // Callbacks that answer 1 are not logged, so the expected list holds only the
                // logged steps.
                return 1;
            }

            public EmvOnlineResult onOnlineProc() {
                // Reads 9F27 while the online step runs; after the process ends it reads
                // differently.
                calls.add("online " + tlv("9F27"));
                return new EmvOnlineResult();
            }

            public EmvCallbackGetPinResult getPin(int type, int tries) {
                calls.add("pin " + type + " " + tries);
                // The first request comes with 3 tries and answers 9999, which does not match the
                // card; the second comes with 2 tries and answers 1234, so pin appears twice in
                // the log.
                return new EmvCallbackGetPinResult(0, (tries == 3 ? "9999" : "1234").getBytes());
            }

            public int accountTypeSelect() {
                return 1;
            }

            public int certConfirm(byte[] type, byte[] no) {
                return 1;
            }

            public int issuerReference(byte[] pan) {
                return 1;
            }

            public EmvRiskManageResult termRiskManager(byte[] pan, int panSn) {
                calls.add("risk " + panSn);
                return new EmvRiskManageResult(0, 0);
            }

            public void processResult(int r) {
                result[0] = r;
            }
        });
        // Logged order: AID choice among one candidate, EC confirm, PAN confirm, risk check with
        // PAN sequence 1, two PIN tries, then the online step.
        assertEquals("[aid 1, ec, pan 4761739001010010, risk 1, pin 1 3, pin 1 2, online 9F270180]", calls.toString());
        assertEquals(0, result[0]);
        assertEquals("9F270140", tlv("9F27"));
    }

    @Test
    public void asyncTransactionGoesOnlineThenTheSecondAuthorisationApproves() throws Exception {
        int[] result = {Integer.MIN_VALUE};
        emv.startProcess(purchase(), new AsyncEmvCallback() {
            public void aidSelect(EmvAidCandidate[] list, EmvL2.AidSelectHandler handler) {
                // Every handler is answered inline, before the callback returns.
                handler.onAidSelect(0);
            }

            public void confirmEC(EmvL2.ConfirmEcHandler handler) {
                // Unlike the synchronous run, EC confirm is answered with 1 here.
                handler.onConfirmEc(1);
            }

            public void panConfirm(byte[] pan, EmvL2.PanConfirmHandler handler) {
                calls.add("pan " + new String(pan));
                handler.onPanConfirm(0);
            }

            public void lcdMsg(byte[] title, byte[] msg, boolean online, int timeout, EmvL2.LcdMsgHandler handler) {
                handler.onLcdMsg(1);
            }

            public void getPin(int type, int tries, EmvL2.GetPinHandler handler) {
                calls.add("pin " + type);
                handler.onGetPin(0, "1234".getBytes());
            }

            public void accountTypeSelect(EmvL2.AccountTypeSelectHandler handler) {
                handler.onAccountType(1);
            }

            public void certConfirm(byte[] type, byte[] no, EmvL2.CertConfirmHandler handler) {
                handler.onCertConfirm(1);
            }

            public void issuerReference(byte[] aip, EmvL2.IssuerReferenceHandler handler) {
                handler.onIssuerReference(1);
            }

            public void termRiskManager(byte[] pan, int panSeqNo, EmvL2.TermRiskManageHandler handler) {
                calls.add("risk");
                handler.onTermRiskManager(0, 0);
            }

            public void processResult(int r) {
                result[0] = r;
            }
        });
        // Advances the main looper in 100 ms steps, at most 300 times, so work posted there can
        // run until processResult replaces the MIN_VALUE marker.
        for (int i = 0; i < 300 && result[0] == Integer.MIN_VALUE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // This run ends with result 3 after one PIN request, and 9F7A then reads 01.
        assertEquals(3, result[0]);
        assertEquals("[pan 4761739001010010, risk, pin 1]", calls.toString());
        assertEquals("9F7A0101", tlv("9F7A"));

        // A second authorisation with response code 00 approves, and 9F27 then reads as it did at
        // the end of the synchronous run.
        TwiceAuthorResult second = emv.twiceAuthorization("00", null);
        assertEquals("00", second.getStatus());
        assertEquals("9F270140", tlv("9F27"));
    }
}
