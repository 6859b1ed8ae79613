/*
 * Runs the contactless kernel against the host's simulated reader. One test stores and reads back
 * AID, CAPK, CRL, card blacklist and DRL records by file name. The others tap a simulated card and
 * run init, preProcess and startFlow with a callback that logs the PAN and PIN requests it gets.
 * The amount decides the outcome, a reader that fails after three exchanges leaves a torn record,
 * and a flow without a card stops with no callbacks.
 */
package com.lordador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordador.callback.Reader;
import com.lordador.clsskernel.ClssCRLData;
import com.lordador.clsskernel.ClssCardBlkData;
import com.lordador.clsskernel.ClssDRLData;
import com.lordador.clsskernel.ClssKernelResult;
import com.lordador.clsskernel.ClssTermParam;
import com.lordador.clsskernel.ClssTransParam;
import com.lordador.implement.ClssPaypassTornRecordStorage;
import com.lordador.implement.RfReader;
import com.lordador.util.HexDump;
import com.welbera.middleware.emvl2lib.EmvAidCandidate;
import com.welbera.middleware.emvl2lib.EmvCallback;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.smartpos.DeviceMaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.EmvCard;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ClssKernelTest {
    static final String VISA = "9F0607A0000000031010" + "9F2A0103" + "DF010100" + "DF1906000000000050";
    static final String CAPK = "9F0605A000000003" + "9F220192" + "DF050420301231" + "DF070101" + "DF0281030B1C2D"
            + "DF040103" + "DF031403E4D4C3B2A1000000000000000000000000000000";

    private final ClssKernel kernel = new ClssKernel();
    /**
     * Records calls made on the callback below, in order, so tests can assert which prompts a flow
     * raised.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Returns 0 from aidSelect and panConfirm, 1 from certConfirm, and a PIN result with status 0
     * and eight zero bytes.
     */
    private final EmvCallback app = new EmvCallback() {
        public int aidSelect(EmvAidCandidate[] candidates) {
            return 0;
        }

        public int panConfirm(byte[] pan) {
            calls.add("pan " + HexDump.toHexString(pan));
            return 0;
        }

        public int certConfirm(byte[] type, byte[] no) {
            return 1;
        }

        public EmvCallbackGetPinResult getPin(int type, int retries) {
            calls.add("pin " + type);
            return new EmvCallbackGetPinResult(0, new byte[8]);
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.install(true);
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private void tap(String aid) {
        // The card record carries the PAN that panConfirm later receives.
        Host.sunSdk.cards.tap(0x14, new byte[]{1, 2, 3, 4}, new byte[]{0, 4},
                new EmvCard(aid, "CARD", "4761739001010010", "251231", "1234", new byte[16], true));
    }

    private ClssTransParam purchase(long amount) {
        ClssTransParam trans = new ClssTransParam();
        trans.setTransAmt(amount);
        trans.setTransCurrencyCode(new byte[]{0x01, 0x56});
        trans.setTransDate(new byte[]{0x25, 0x01, 0x31});
        trans.setTransTime(new byte[]{0x12, 0x00, 0x00});
        return trans;
    }

    @Test
    public void filesHoldWhatIsWrittenAndReadItBack() {
        assertEquals(0, kernel.addAID("aid", VISA));
        // The second record differs in the AID suffix and in the one-byte 9F2A value, 02 instead
        // of 03, so both are kept.
        assertEquals(0, kernel.addAID("aid", VISA.replace("031010", "041010").replace("9F2A0103", "9F2A0102")));
        String[] aids = kernel.readAIDStringAll("aid");
        assertEquals(2, aids.length);
        // The read-back order is 9F06, DF01, 9F2A, not the input order 9F06, 9F2A, DF01, and the
        // trailing DF19 entry is kept.
        assertTrue(aids[0], aids[0].startsWith("9F0607A0000000031010DF0101009F2A0103"));
        assertTrue(aids[0], aids[0].contains("DF1906000000000050"));
        // Removal matches the AID bytes together with 3, the 9F2A value of the first record, and
        // leaves the other record.
        assertEquals(0, kernel.delAID("aid", HexDump.hexStringToByteArray("A0000000031010"), 3));
        assertEquals(1, kernel.readAIDStringAll("aid").length);
        kernel.clearAIDs("aid");
        // An emptied AID file reads back as null, not as an empty array.
        assertNull(kernel.readAIDStringAll("aid"));

        assertEquals(0, kernel.addCAPK("capk", CAPK));
        // A record cut to 40 hex characters is rejected with -1.
        assertEquals(-1, kernel.addCAPK("capk", CAPK.substring(0, 40)));
        byte[] rid = HexDump.hexStringToByteArray("A000000003");
        // The CAPK went in with the long-form DF02 length 81 03 and is read back in short form as
        // 03.
        assertTrue(kernel.readCAPKString("capk", rid, 0x92).contains("DF02030B1C2D"));
        assertEquals(0, kernel.delCAPK("capk", rid, 0x92));
        assertNull(kernel.readCAPKStringAll("capk"));

        assertEquals(0, kernel.addCRL("crl", new ClssCRLData()));
        assertEquals(0, kernel.addCardBlk("blk", new ClssCardBlkData()));
        assertEquals(0, kernel.addDrl("drl", new ClssDRLData(new byte[]{1}, null, null, null)));
        // Each line sums three results. With one record written, a read of length 1, a clear
        // returning 0 and an empty read give 1. Unlike the AID file, these reads return arrays
        // even after clearing.
        assertEquals(1, kernel.readCRL("crl").length + kernel.clearCRL("crl") + kernel.readCRL("crl").length);
        assertEquals(1, kernel.readCardBlk("blk").length + kernel.clearCardBlk("blk") + kernel.readCardBlk("blk").length);
        assertEquals(1, kernel.readDrl("drl").length + kernel.clearDrl("drl") + kernel.readDrl("drl").length);
    }

    @Test
    public void flowReadsTheTappedCardAndAsksForTheOnlinePin() {
        kernel.addAID("aid", VISA);
        tap("A0000000031010");
        // init succeeds even though this test writes nothing to the CAPK, CRL or blacklist files.
        assertTrue(kernel.init("aid", "capk", "crl", "blk", app));
        assertEquals(0, kernel.preProcess(purchase(100)).getRetCode());

        ClssKernelResult result = kernel.startFlow(new ClssTermParam(), purchase(100));
        // With amount 100 the flow ends with return code 3 and CVM 1, after asking for the PAN and
        // then for a PIN of type 3.
        assertEquals(3, result.getRetCode());
        assertEquals(1, result.getCvm());
        assertEquals("[pan 4761739001010010, pin 3]", calls.toString());
        // getKernelData returns the requested tag as a whole TLV unit, here 9F27 with length 1 and
        // value 80.
        assertEquals("9F270180", HexDump.toHexString(kernel.getKernelData(new int[]{0x9F27})));
        // Kernel ID 3 equals the 9F2A value 03 in the VISA record.
        assertEquals(3, kernel.getProcessTypeInfo().getKernelID());

        kernel.deinit();
        assertNull(kernel.getKernelData(new int[]{0x9F27}));
    }

    @Test
    public void belowTheFloorLimitTheCardApprovesOffline() {
        kernel.addAID("aid", VISA);
        tap("A0000000031010");
        kernel.init("aid", "capk", "crl", "blk", app);
        // 40 lies below the 50 in VISA's DF19 entry. The flow returns 1, with only the PAN
        // confirmation recorded and no PIN request.
        assertEquals(1, kernel.startFlow(new ClssTermParam(), purchase(40)).getRetCode());
        assertEquals(1, calls.size());
    }

    @Test
    public void aCardGoneAfterItsOptionsLeavesATornRecord() {
        kernel.addAID("aid", VISA.replace("031010", "041010").replace("9F2A0103", "9F2A0102"));
        tap("A0000000041010");
        Reader rf = RfReader.getInstance();
        int[] apdus = {0};
        // Wraps the real RF reader so that the fourth and every later transmit returns -40007
        // without reaching the card.
        kernel.setReader(new Reader() {
            public int transmit(byte[] cmd, byte[] resp, byte len) {
                return ++apdus[0] > 3 ? -40007 : rf.transmit(cmd, resp, len);
            }

            public int active() {
                return rf.active();
            }

            public int deactive() {
                return rf.deactive();
            }

            public int poll(int waitMs) {
                return rf.poll(waitMs);
            }

            public void cancel() {
                rf.cancel();
            }
        });
        kernel.init("aid", "capk", "crl", "blk");
        ClssKernelResult result = kernel.startFlow(new ClssTermParam(), purchase(100));
        // The reader error comes back as the result's error code, and the kernel has stored one
        // torn record.
        assertEquals(-40007, result.getErrorCode());
        assertEquals(1, ClssPaypassTornRecordStorage.getInstance().getNum());
        // Torn at 12:00:00 (BCD) with a lifetime of 300 s: at 12:04:59 it is still kept.
        ClssPaypassTornRecordStorage.getInstance().clean(new byte[]{0x12, 0x04, 0x59}, null);
        assertEquals(1, ClssPaypassTornRecordStorage.getInstance().getNum());
        kernel.clearTornRecord();
        assertEquals(0, ClssPaypassTornRecordStorage.getInstance().getNum());
        // Torn at 23:58:00, it is gone at 00:04:00.
        ClssPaypassTornRecordStorage.getInstance().add(new byte[]{(byte) 0x9F, 0x21, 3, 0x23, 0x58, 0, (byte) 0xDF, (byte) 0x81, 0x1C, 2, 1, 0x2C}, 5);
        ClssPaypassTornRecordStorage.getInstance().clean(new byte[]{0, 0x04, 0}, null);
        assertEquals(0, ClssPaypassTornRecordStorage.getInstance().getNum());
    }

    @Test
    public void withoutAnAidOrACardTheFlowStops() {
        kernel.init("aid", "capk", "crl", "blk", app);
        // With no AID stored at init, preProcess does not return 0.
        assertFalse(kernel.preProcess(purchase(100)).getRetCode() == 0);
        kernel.addAID("aid", VISA);
        // With the AID added after init and no card tapped in this test, the flow returns 0 and
        // reaches no callback.
        assertEquals(0, kernel.startFlow(new ClssTermParam(), purchase(100)).getRetCode());
        assertArrayEquals(new Object[0], calls.toArray());
    }
}
