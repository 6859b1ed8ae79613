/*
 * Runs EmvL2 transactions and EmvConfig setup on the su806 through Host.install(true), with one
 * AID loaded in setUp. The run helper starts an asynchronous transaction whose callback records
 * each step in calls and answers every prompt on the spot. It then pumps the main looper until
 * processResult arrives. The tests cover the AID and CAPK files shared with ClssKernel, a contact
 * sale with the PIN typed on the pin pad, contactless sales whose outcome changes with the amount
 * and the PIN setting, and the synchronous callback path.
 */
package com.welbera.smartposapi.emv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lordador.ClssKernel;
import com.welbera.middleware.emvl2lib.EmvAidCandidate;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.middleware.emvl2lib.EmvPinParam;
import com.welbera.middleware.emvl2lib.EmvStartProcessParam;
import com.welbera.smartposapi.bean.EmvOnlineResult;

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
     * One AID and one CAPK, in the TLV-hex text form that addAids and addCapks take.
     */
    static final String AID = "9F0607A0000000031010" + "DF010100" + "DF1205D84004F800" + "9F1B0400002710"
            + "DF1906000000000050" + "9F2A0103";
    static final String CAPK = "9F0605A000000003" + "9F220192" + "DF050420301231" + "DF070101" + "DF0281030B1C2D"
            + "DF040103" + "DF031403E4D4C3B2A1000000000000000000000000000000";

    /**
     * Each callback appends a short entry here, so a test can compare the whole sequence as one
     * string.
     */
    private final List<String> calls = new ArrayList<>();
    private Context context;
    private EmvConfig config;

    @Before
    public void setUp() throws Exception {
        Host.install(true);
        context = RuntimeEnvironment.getApplication();
        config = EmvConfig.getInstance();
        config.init(context);
        config.clearAids().addAids(new String[]{AID});
    }

    private int run(long amount, int channel, EmvPinParam pin) throws Exception {
        // MIN_VALUE marks that processResult has not run yet; run also returns it if the loop
        // gives up.
        int[] result = {Integer.MIN_VALUE};
        EmvStartProcessParam param = new EmvStartProcessParam().setmTransAmt(amount).setmChannelType(channel)
                .setmTransDate(new byte[]{0x25, 0x01, 0x31}).setmTransTime(new byte[]{0x12, 0, 0})
                .setmTransCurrCode("0156".getBytes());
        // The callback answers each prompt inside the call: it picks the first candidate, gives
        // eight zero PIN bytes, confirms the certificate with 1, and confirms the PAN.
        EmvL2.getInstance().startProcess(context, param, pin, new AsyncEmvCallback() {
            protected void aidSelect(EmvAidCandidate[] list, EmvL2.AidSelectListener listener) {
                calls.add("aid " + list.length);
                listener.onAidSelect(0);
            }

            protected void setPin(int type, int tries, EmvL2.PinListener listener) {
                calls.add("set pin " + type);
                listener.onGetPin(0, new byte[8]);
            }

            protected void onPinResult(int result, int type, int tries, byte[] data) {
                calls.add("pin " + result + " " + type);
            }

            protected void certConfirm(byte[] name, byte[] sn, EmvL2.CertConfirmListener listener) {
                listener.onCertConfirm(1);
            }

            protected void panConfirm(String pan, EmvL2.PanConfirmListener listener) {
                calls.add("pan " + pan);
                listener.onPanConfirm();
            }

            protected void processResult(int r) {
                result[0] = r;
            }
        });
        // The loop runs up to 300 rounds of 100 ms looper time each, 30 seconds of looper time in
        // all. The 10 ms real sleep gives other threads time to post their callbacks.
        for (int i = 0; i < 300 && result[0] == Integer.MIN_VALUE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return result[0];
    }

    @Test
    public void configurationGoesToBothKernels() throws Exception {
        // The extra "9F0607A000" entry leaves the count at one, so it is not stored.
        config.addAids(new String[]{"9F0607A000"}).addCapks(new String[]{CAPK});
        assertEquals(1, config.getAidsNum(0));
        assertEquals(1, config.getCapksNum());
        // A fresh ClssKernel reads the same files that EmvConfig wrote.
        ClssKernel clss = new ClssKernel();
        assertEquals(1, clss.readAIDStringAll(config.getAidFile()).length);
        assertTrue(clss.readCAPKStringAll(config.getCapkFile())[0].contains("9F220192"));

        // Writing the terminal config back also fills the contactless parameters, whose country
        // code ends up as bytes 01 56.
        config.setTermConfig(config.getTermConfig());
        assertArrayEquals(new byte[]{0x01, 0x56}, ReflectionHelpers.getField(config.getClssTermParam(), "termCountryCode"));
        assertEquals(-2, config.setRupayServiceConfig(null));

        config.clearAids().clearCapks();
        assertEquals(0, config.getAidsNum(0) + config.getCapksNum());
        // After clearing, the AID file yields null rather than an empty array.
        assertNull(clss.readAIDStringAll(config.getAidFile()));
    }

    @Test
    public void contactTransactionTakesThePinFromThePinPad() throws Exception {
        Host.sunSdk.cards.insert(0, new EmvCard("A0000000031010", "VISA", "4761739001010010", "251231", "1234",
                new byte[16], false, "4103", "1F00"));
        // The PIN is queued on the pin service, so calls shows a pin result of 0 with type 1 and
        // no setPin call.
        Host.sunSdk.pinService.enter("1234");
        assertEquals(3, run(100, 0, new EmvPinParam()));
        assertEquals("[aid 1, pan 4761739001010010, pin 0 1]", calls.toString());
        assertEquals(0, EmvL2.getInstance().secondGenerateAC("00", null));
    }

    @Test
    public void contactlessHandsOverToTheClssKernelAndMapsItsResult() throws Exception {
        Host.sunSdk.cards.tap(0x14, new byte[]{1, 2, 3, 4}, new byte[]{0, 4}, new EmvCard("A0000000031010", "VISA",
                "4761739001010010", "251231", "1234", new byte[16], true));
        // Same card and channel: 40 finishes with 0 and no PIN prompt. 100 with a customised pin
        // pad goes through setPin with type 3 and finishes with 2.
        assertEquals(0, run(40, EmvStartProcessParam.EMV_API_CHANNEL_FROM_PICC, new EmvPinParam()));
        assertEquals(2, run(100, EmvStartProcessParam.EMV_API_CHANNEL_FROM_PICC, new EmvPinParam().setCustomizePinpad(true)));
        assertEquals("[pan 4761739001010010, pan 4761739001010010, set pin 3]", calls.toString());
        // getTlvData returns the tag and length along with the value: 9F27, then 01, then 80.
        assertEquals("9F270180", com.welbera.utils.StringUtil.byte2HexStr(EmvL2.getInstance().getTlvData("9F27")));

        // Tapping with null card data leaves nothing to read, and the next contactless run returns
        // -1.
        Host.sunSdk.cards.tap(0, null, null, null);
        assertEquals(-1, run(100, EmvStartProcessParam.EMV_API_CHANNEL_FROM_PICC, new EmvPinParam()));
    }

    @Test
    public void syncCallbacksReportEveryOutcome() {
        Host.sunSdk.cards.insert(0, new EmvCard("A0000000031010", "VISA", "4761739001010010", "251231", "1234",
                new byte[16], false, "1F00"));
        // The synchronous callback returns its answers directly; getPin gives -7 and no data.
        SyncEmvCallback app = new SyncEmvCallback() {
            public int aidSelect(EmvAidCandidate[] candidate) {
                return 0;
            }

            public EmvCallbackGetPinResult getPin(int type, int countLeft) {
                return new EmvCallbackGetPinResult(-7, null);
            }

            public EmvOnlineResult onOnlineProc() {
                calls.add("online");
                return new EmvOnlineResult();
            }

            public void processResult(int result) {
                calls.add("result " + result);
            }

            public int panCofirm(byte[] panInfo) {
                return 0;
            }

            public int certConfirm(byte[] certType, byte[] certInfo) {
                return 1;
            }
        };
        EmvStartProcessParam param = new EmvStartProcessParam().setmTransAmt(100).setmTransDate(new byte[]{0x25, 0x01, 0x31});
        // startProcess without a Context reports its result before it returns, because no looper
        // is pumped before calls is checked. The contact run goes online and ends with 0. The
        // contactless run, with only an inserted card present, ends with -1334 and no online step.
        EmvL2.getInstance().startProcess(param, app);
        EmvL2.getInstance().startProcess(param.setmChannelType(EmvStartProcessParam.EMV_API_CHANNEL_FROM_PICC), app);
        assertEquals("[online, result 0, result -1334]", calls.toString());
    }
}
