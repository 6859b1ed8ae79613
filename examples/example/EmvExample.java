/*
 * Configures one AID and one CAPK from hex TLV strings, prints their counts, and reads them back
 * through ClssKernel from the files EmvConfig keeps. It then sends malformed TLV to EmvL2 and runs
 * a contact purchase twice: once with synchronous callbacks and once with asynchronous ones whose
 * PIN comes from the host's PIN pad. A contactless purchase follows, then a direct ClssKernel
 * flow. EmvConfig must be filled first, because both kernels are given its AID, CAPK, CRL and card
 * blacklist files. The purchase parameter object is shared and changed in place for the
 * contactless run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lordador.ClssKernel;
import com.lordador.clsskernel.ClssKernelResult;
import com.lordador.clsskernel.ClssTermParam;
import com.lordador.clsskernel.ClssTransParam;
import com.welbera.middleware.emvl2lib.EmvAidCandidate;
import com.welbera.middleware.emvl2lib.EmvCallback;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.middleware.emvl2lib.EmvPinParam;
import com.welbera.middleware.emvl2lib.EmvRiskManageResult;
import com.welbera.middleware.emvl2lib.EmvStartProcessParam;
import com.welbera.smartpos.emv2.EmvL2;
import com.welbera.smartpos.emv2.EmvOnlineResult;
import com.welbera.smartpos.emv2.SyncEmvCallback;
import com.welbera.smartposapi.emv2.AsyncEmvCallback;
import com.welbera.smartposapi.emv2.EmvConfig;
import com.welbera.utils.StringUtil;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import host.EmvCard;
import host.Host;

/**
 * AIDs and CAPKs configured from TLV strings, counted and read back; a contact transaction with
 * each EmvL2, a contactless one with ClssKernel; bad TLV strings: ./run main example.EmvExample
 */
public class EmvExample {
    /**
     * One AID record as a hex TLV string, added to EmvConfig as it stands.
     */
    static final String AID = "9F0607A0000000031010DF010100DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400002710"
            + "DF19060000000000509F2A0103";
    static final String CAPK = "9F0605A0000000039F220192DF050420301231DF070101DF0281030B1C2DDF040103"
            + "DF031403E4D4C3B2A1000000000000000000000000000000";

    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EmvConfig config = EmvConfig.getInstance();
        config.init(context);
        // init comes before the adds, and addAids returns the config, so addCapks can chain on it.
        config.addAids(new String[]{AID}).addCapks(new String[]{CAPK});
        System.out.println("EmvConfig AIDs " + config.getAidsNum(0) + ", CAPKs " + config.getCapksNum());
        ClssKernel clss = new ClssKernel();
        // Reads the files that the adds above wrote, so it only shows records added before this
        // line.
        System.out.println("ClssKernel.readAIDStringAll: " + Arrays.toString(clss.readAIDStringAll(config.getAidFile())));
        System.out.println("ClssKernel.readCAPKStringAll: " + Arrays.toString(clss.readCAPKStringAll(config.getCapkFile())));

        EmvL2 emv = EmvL2.getInstance(context, context.getPackageName());
        // A ten-hex-digit string, so the 9F06 element declares seven bytes but supplies only
        // three.
        System.out.println("EmvL2.addAids(cut short): " + emv.addAids(new String[]{"9F0607A000"}));
        // "DF070101" occurs once in CAPK, so replace drops just that element and leaves the rest
        // of the record.
        System.out.println("EmvL2.addCapks(no DF07): " + emv.addCapks(new String[]{CAPK.replace("DF070101", "")}));

        // The card goes into slot 0, where the contact transaction below looks for it.
        Host.sunSdk.cards.insert(0, new EmvCard("A0000000031010", "VISA", "4761739001010010", "251231", "1234",
                new byte[16], false, "4103", "1F00"));
        // The currency code is the four ASCII characters of "0156", whereas ClssTransParam at 296
        // gets the two bytes 01 56. The date is the three bytes 25 01 31.
        EmvStartProcessParam purchase = new EmvStartProcessParam().setmTransAmt(100).setmTransCurrCode("0156".getBytes())
                .setmTransDate(new byte[]{0x25, 0x01, 0x31}).setmTransTime(new byte[]{0x12, 0, 0});
        System.out.println("smartpos EmvL2, sync callbacks:");
        emv.startProcess(purchase, new SyncEmvCallback() {
            // Picks index 0, the first candidate.
            public int aidSelect(EmvAidCandidate[] list) {
                System.out.println("  aidSelect of " + list.length + " -> 0");
                return 0;
            }

            public int confirmEC() {
                return 0;
            }

            public int panCofirm(byte[] pan) {
                System.out.println("  panConfirm " + new String(pan) + " -> 0");
                return 0;
            }

            public int lcdMsg(byte[] title, byte[] msg, boolean yesNo, int timeout) {
                return 1;
            }

            public EmvOnlineResult onOnlineProc() {
                // Reads tag 9F27 out of the running transaction, so the print shows what the card
                // answered before the online result is returned.
                System.out.println("  onOnlineProc, card asked " + StringUtil.byte2HexStr(emv.getTLVData(new byte[]{(byte) 0x9F, 0x27})) + " -> approved");
                return new EmvOnlineResult();
            }

            public EmvCallbackGetPinResult getPin(int type, int tries) {
                System.out.println("  getPin type " + type + ", tries " + tries + " -> 1234");
                // Answers with status 0 and the ASCII bytes of "1234" as the PIN.
                return new EmvCallbackGetPinResult(0, "1234".getBytes());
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
                System.out.println("  termRiskManager " + new String(pan) + " sn " + panSn + " -> not listed");
                return new EmvRiskManageResult(0, 0);
            }

            public void processResult(int result) {
                // The argument joins two tags, 95 and 9F27, in one byte array, so one call prints
                // both values.
                System.out.println("  processResult " + result + ", TVR/9F27 " + StringUtil.byte2HexStr(emv.getTLVData(StringUtil.hexStr2Bytes("959F27"))));
            }
        });

        // 9F1A is a whole tag; the trailing 9F opens a two-byte tag with no second byte.
        System.out.println("EmvL2.getTLVData(9F1A9F, the last tag cut short): " + StringUtil.byte2HexStr(emv.getTLVData(StringUtil.hexStr2Bytes("9F1A9F"))));
        System.out.println("smartposapi EmvL2, async callbacks, PIN from the PIN pad:");
        // The PIN is queued on the pad before the transaction starts, so the async PIN request
        // finds digits waiting.
        Host.sunSdk.pinService.enter("1234");
        int result = await(purchase, new EmvPinParam());
        // secondGenerateAC runs only after await has returned the result.
        System.out.println("  processResult " + result + ", secondGenerateAC(00) -> "
                + com.welbera.smartposapi.emv2.EmvL2.getInstance().secondGenerateAC("00", null));

        // Same card data as the contact card, but the last argument is true, and the card is
        // tapped, not inserted.
        Host.sunSdk.cards.tap(0x14, new byte[]{1, 2, 3, 4}, new byte[]{0, 4}, new EmvCard("A0000000031010", "VISA",
                "4761739001010010", "251231", "1234", new byte[16], true));
        System.out.println("smartposapi EmvL2, contactless, handed to the ClssKernel:");
        // The setters change purchase itself, so this run uses channel type 1 and amount 40, and
        // purchase keeps those values afterwards.
        System.out.println("  processResult " + await(purchase.setmChannelType(1).setmTransAmt(40), new EmvPinParam()));

        System.out.println("ClssKernel directly:");
        // Gets the same four files as EmvConfig, plus callbacks that answer with fixed values.
        System.out.println("  init " + clss.init(config.getAidFile(), config.getCapkFile(), config.getCrlFile(), config.getCardBlkFile(), new EmvCallback() {
            public int aidSelect(EmvAidCandidate[] list) {
                return 0;
            }

            public int panConfirm(byte[] pan) {
                System.out.println("  panConfirm " + StringUtil.byte2HexStr(pan) + " -> 0");
                return 0;
            }

            public int certConfirm(byte[] type, byte[] no) {
                return 1;
            }

            public EmvCallbackGetPinResult getPin(int type, int tries) {
                System.out.println("  getPin type " + type + " -> a PIN block");
                return new EmvCallbackGetPinResult(0, new byte[8]);
            }
        }));
        ClssTransParam trans = new ClssTransParam();
        trans.setTransAmt(100);
        trans.setTransCurrencyCode(new byte[]{0x01, 0x56});
        trans.setTransDate(new byte[]{0x25, 0x01, 0x31});
        // preProcess and then startFlow get the same trans object, in that order.
        System.out.println("  preProcess " + clss.preProcess(trans).getRetCode());
        ClssKernelResult flow = clss.startFlow(config.getClssTermParam(), trans);
        // The tags are passed as ints: 9F27, 9F26 and 57.
        System.out.println("  startFlow retCode " + flow.getRetCode() + ", cvm " + flow.getCvm() + ", kernel data "
                + StringUtil.byte2HexStr(clss.getKernelData(new int[]{0x9F27, 0x9F26, 0x57})));
        // Releases the kernel after the last getKernelData, since that call reads from the kernel.
        clss.deinit();
    }

    /** smartposapi EmvL2's async transaction, with the main looper run until its result comes. */
    private static int await(EmvStartProcessParam param, EmvPinParam pin) throws InterruptedException {
        // A one-element array, so the anonymous callback can write into it; MIN_VALUE marks that
        // no result has arrived yet.
        int[] result = {Integer.MIN_VALUE};
        Context context = RuntimeEnvironment.getApplication();
        com.welbera.smartposapi.emv2.EmvL2.getInstance().startProcess(context, param, pin, new AsyncEmvCallback() {
            protected void aidSelect(EmvAidCandidate[] list, com.welbera.smartposapi.emv2.EmvL2.AidSelectListener listener) {
                System.out.println("  aidSelect of " + list.length + " -> 0");
                // The choice goes back through the listener, not a return value, and as in the
                // sync run it is the first candidate.
                listener.onAidSelect(0);
            }

            protected void onPinResult(int r, int type, int tries, byte[] data) {
                System.out.println("  PIN pad result " + r + " for PIN type " + type);
            }

            protected void certConfirm(byte[] name, byte[] sn, com.welbera.smartposapi.emv2.EmvL2.CertConfirmListener listener) {
                listener.onCertConfirm(1);
            }

            protected void panConfirm(String pan, com.welbera.smartposapi.emv2.EmvL2.PanConfirmListener listener) {
                System.out.println("  panConfirm " + pan);
                listener.onPanConfirm();
            }

            protected void processResult(int r) {
                // The only place the result is stored; it ends the wait loop below.
                result[0] = r;
            }
        });
        // Each round advances the main looper by 100 ms through Robolectric and sleeps 10 ms for
        // real. After at most 600 rounds, 60 s of looper time, the loop gives up and MIN_VALUE is
        // returned.
        for (int i = 0; i < 600 && result[0] == Integer.MIN_VALUE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return result[0];
    }
}
