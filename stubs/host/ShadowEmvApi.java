package host;

import com.welbera.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.emvl2lib.EmvAidCandidate;
import com.welbera.middleware.emvl2lib.EmvApi;
import com.welbera.middleware.emvl2lib.EmvCallback;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.middleware.emvl2lib.EmvCapk;
import com.welbera.middleware.emvl2lib.EmvDriverCallback;
import com.welbera.middleware.emvl2lib.EmvRiskManageResult;
import com.welbera.middleware.emvl2lib.EmvRsaPubkey;
import com.welbera.middleware.emvl2lib.EmvStartProcessParam;
import com.welbera.middleware.emvl2lib.EmvTermConfig;
import com.welbera.middleware.emvl2lib.RupayPRMacqNonLegacy;
import com.welbera.middleware.emvl2lib.RupayServiceConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the EMV contact kernel library libemv behind EmvApi's native methods (a Robolectric
 * shadow; its static loadLibrary is skipped). It holds the AIDs, CAPKs, terminal and RuPay
 * configuration it is given, for all EmvApi objects alike, and runs a contact transaction with the
 * card the run presents through the EmvApi's driver callback, calling its EmvCallback in EMV order:
 * SELECT of each configured AID, aidSelect, confirmEC (when EC is supported), GET PROCESSING
 * OPTIONS, READ RECORD, panConfirm (0 continues), termRiskManage, the card's CVM list (getPin and
 * VERIFY, online PIN, or certConfirm), terminal action analysis (TVR against TAC and IAC, floor
 * limit, forced online), GENERATE AC. startProcess returns 0 approved offline, 1 declined, 3 online
 * (onlineProcess then gives issuerReference for a referral, issuer authentication, scripts and the
 * second GENERATE AC: 0 approved, 1 declined), -1 a card or flow error, -7 cancelled, or the
 * getPin error; -1334 for the contactless channel, which the contactless kernel takes over.
 */
@Implements(EmvApi.class)
public class ShadowEmvApi {
    private static final Map<String, EmvAid> aids = new LinkedHashMap<>();
    private static final Map<String, Integer> aidTypes = new LinkedHashMap<>();
    private static final Map<String, EmvCapk> capks = new LinkedHashMap<>();
    private static EmvTermConfig termConfig = defaultTermConfig();
    private static RupayServiceConfig rupayConfig;
    private static EmvFlow flow = new EmvFlow(apdu -> null);
    private static EmvDriverCallback driver;
    private static EmvCallback callback;
    private static boolean online;

    @RealObject
    private EmvApi realApi;

    @Resetter
    public static void reset() {
        resetParams();
        rupayConfig = null;
        flow = new EmvFlow(apdu -> null);
        online = false;
    }

    private static void resetParams() {
        aids.clear();
        aidTypes.clear();
        capks.clear();
        termConfig = defaultTermConfig();
    }

    private static EmvTermConfig defaultTermConfig() {
        EmvTermConfig config = new EmvTermConfig();
        String[][] values = {{"merchantCategoryCode", "0000"}, {"merchantID", "303030303030303030303030303031"},
                {"merchantName", "4D45524348414E54"}, {"additionalTermCap", "6000F0A001"}, {"termCap", "E0F8C8"},
                {"termCountryCode", "30313536"}, {"termID", "3030303030303031"}};
        for (String[] v : values) {
            ReflectionHelpers.setField(config, v[0], EmvFlow.unhex(v[1]));
        }
        ReflectionHelpers.setField(config, "termType", (byte) 0x22);
        return config;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void initFlash() {
    }

    @Implementation
    protected void Vi218_InitFlash() {
    }

    @Implementation
    protected void setDebugFlag(byte debugFlag) {
    }

    @Implementation
    protected void SDK_Test() {
    }

    @Implementation
    protected void setStartTransFiled55P1(byte p1) {
    }

    /** 1 clears the AIDs and CAPKs and restores the terminal configuration; 0 keeps them. */
    @Implementation
    protected int resetAllParam(int force) {
        if (force == 1) {
            resetParams();
        }
        return 0;
    }

    @Implementation
    protected int addAid(EmvAid aid) {
        return addAidByType(aid, -1);
    }

    /** Type 0 contact, 1 contactless; an AID added without a type serves both. */
    @Implementation
    protected int addAidByType(EmvAid aid, int cardType) {
        if (aid == null || aid.getAid() == null) {
            return -1;
        }
        aids.put(EmvFlow.hex(aid.getAid()), aid);
        aidTypes.put(EmvFlow.hex(aid.getAid()), cardType);
        return 0;
    }

    @Implementation
    protected int getAidsNum(int cardType) {
        int n = 0;
        for (int type : aidTypes.values()) {
            n += type == cardType || type == -1 ? 1 : 0;
        }
        return n;
    }

    @Implementation
    protected int deleteAid(byte[] aid) {
        aidTypes.remove(EmvFlow.hex(aid));
        return aids.remove(EmvFlow.hex(aid)) == null ? -1 : 0;
    }

    @Implementation
    protected int clearAids() {
        aids.clear();
        aidTypes.clear();
        return 0;
    }

    @Implementation
    protected int addCapk(EmvCapk capk, EmvRsaPubkey rsaPubkey) {
        if (capk == null || capk.getRid() == null) {
            return -1;
        }
        capks.put(EmvFlow.hex(capk.getRid()) + String.format("%02X", capk.getIndex()), capk);
        return 0;
    }

    @Implementation
    protected int getCapksNum() {
        return capks.size();
    }

    @Implementation
    protected int clearCapk() {
        capks.clear();
        return 0;
    }

    @Implementation
    protected void setTermConfig(EmvTermConfig config) {
        if (config != null) {
            termConfig = config;
        }
    }

    @Implementation
    protected EmvTermConfig getTermConfig() {
        return termConfig;
    }

    @Implementation
    protected int resetTermConfig() {
        termConfig = defaultTermConfig();
        return 0;
    }

    @Implementation
    protected int setRupayServiceConfig(RupayServiceConfig config, RupayPRMacqNonLegacy[] prm) {
        rupayConfig = config;
        return 0;
    }

    @Implementation
    protected RupayServiceConfig getRupayServiceConfig() {
        return rupayConfig;
    }

    @Implementation
    protected byte[] getKernelData(int[] tags, int max) {
        byte[] data = flow.kernelData(tags);
        return data.length > max ? Arrays.copyOf(data, max) : data;
    }

    @Implementation
    protected int setKernelData(int tag, byte[] data) {
        flow.data.put(tag, data);
        return 0;
    }

    /** Type 1: the online PIN block (99). */
    @Implementation
    protected void setCoreData(int type, byte[] data) {
        if (type == 1 && data != null) {
            flow.data.put(0x99, data);
        }
    }

    @Implementation
    protected byte[] getDataFromIcc(int tag) {
        return flow.getData(tag);
    }

    @Implementation
    protected void restProcess() {
        flow = new EmvFlow(apdu -> null);
        online = false;
    }

    /** No contactless second tap is pending in this kernel. */
    @Implementation
    protected int I80_EMV_SecondTap() {
        return -1;
    }

    @Implementation
    protected int startProcess(EmvStartProcessParam param) {
        callback = ReflectionHelpers.getField(realApi, "mCallBack");
        driver = ReflectionHelpers.getField(realApi, "mDriverCallBack");
        online = false;
        if (param.mChannelType == EmvStartProcessParam.EMV_API_CHANNEL_FROM_PICC) {
            return -1334;
        }
        byte[] buf = new byte[512];
        EmvDriverCallback card = driver;
        flow = new EmvFlow(apdu -> {
            int n = card.ICCApduExchange(apdu, buf);
            return n < 0 ? null : Arrays.copyOf(buf, n);
        });
        terminalData(param);
        if (driver.ICCPowerOn() != 0) {
            return -1;
        }
        List<EmvAid> apps = new ArrayList<>();
        List<EmvAidCandidate> candidates = new ArrayList<>();
        for (EmvAid aid : aids.values()) {
            if (aidTypes.get(EmvFlow.hex(aid.getAid())) != 1 && flow.select(aid.getAid()) != null) {
                apps.add(aid);
                candidates.add(new EmvAidCandidate(aid.getAid(), flow.data.remove(0x50)));
            }
        }
        if (apps.isEmpty()) {
            return end(-1);
        }
        int choice = callback.aidSelect(candidates.toArray(new EmvAidCandidate[0]));
        if (choice < 0 || choice >= apps.size()) {
            return end(choice < 0 ? -7 : -1);
        }
        EmvAid app = apps.get(choice);
        flow.select(app.getAid());
        put(0x9F06, flow.data.getOrDefault(0x84, app.getAid()));
        put(0x9F09, app.getAppVer());
        put(0x9F33, app.getCap());
        put(0x9F40, app.getAddcap());
        put(0x9F66, app.gettermTTQ());
        if (param.mIsSupportEC) {
            put(0x9F7A, new byte[]{(byte) (Integer.valueOf(1).equals(call("confirmEC")) ? 1 : 0)});
        }
        if (!flow.gpo() || !flow.readRecords()) {
            return end(-1);
        }
        byte[] pan = flow.pan().getBytes();
        if (callback.panConfirm(pan) != 0) {
            return end(-7);
        }
        byte[] panSn = flow.data.getOrDefault(0x5F34, new byte[1]);
        EmvRiskManageResult risk = (EmvRiskManageResult) call("termRiskManage",
                ClassParameter.from(byte[].class, pan), ClassParameter.from(int.class, panSn[0] & 0xFF));
        long spent = risk == null ? 0 : ReflectionHelpers.<Long>getField(risk, "amount");
        if (risk != null && ReflectionHelpers.<Integer>getField(risk, "inBlackList") == 1) {
            flow.tvr(1, 0x10);
        }
        flow.tvr(1, 0x80);
        byte[] floor = app.getFloorLimit();
        if (floor != null && spent + param.mTransAmt >= Long.parseLong(EmvFlow.hex(floor), 16)) {
            flow.tvr(4, 0x80);
        }
        if (param.mIsPbocForceOnline) {
            flow.tvr(4, 0x08);
        }
        byte[] expiry = flow.data.get(0x5F24);
        if (expiry != null && param.mTransDate != null && EmvFlow.hex(expiry).compareTo(EmvFlow.hex(param.mTransDate)) < 0) {
            flow.tvr(2, 0x40);
        }
        int cvm = cardholderVerification(param.mTransAmt);
        if (cvm != 0) {
            return end(cvm);
        }
        int p1 = flow.action(app.getTacDenial()) || flow.action(flow.data.get(0x9F0E)) ? 0x00
                : flow.action(app.getTacOnline()) || flow.action(flow.data.get(0x9F0F)) ? 0x80 : 0x40;
        int cid = flow.generateAc(p1, 0x8C);
        if (cid >= 0 && (cid & 0xC0) == 0x80) {
            online = true;
            return 3;
        }
        return end(cid < 0 ? -1 : (cid & 0xC0) == 0x40 ? 0 : 1);
    }

    /** The host's answer to the ARQC: "00" approves; 91 issuer authentication, 71/72 scripts. */
    @Implementation
    protected int onlineProcess(byte[] backMessage, byte[] issueScript) {
        if (!online) {
            return -1;
        }
        online = false;
        String code = new String(backMessage);
        boolean approve = "00".equals(code);
        if ("01".equals(code) || "02".equals(code)) {
            approve = Integer.valueOf(1).equals(call("issuerReference", ClassParameter.from(byte[].class, flow.pan().getBytes())));
        }
        put(0x8A, backMessage);
        EmvFlow.each(issueScript, (tag, v) -> {
            if (tag == 0x91 && flow.send(0x00, 0x82, 0x00, 0x00, v) == null) {
                flow.tvr(5, 0x40);
            }
        });
        script(issueScript, 0x71);
        int cid = flow.generateAc(approve ? 0x40 : 0x00, 0x8D);
        script(issueScript, 0x72);
        return end(cid < 0 ? -1 : (cid & 0xC0) == 0x40 ? 0 : 1);
    }

    /** The first CVM rule of the card's list (8E) whose condition applies. */
    private static int cardholderVerification(long amount) {
        byte[] list = flow.data.get(0x8E);
        put(0x9F34, new byte[]{0x3F, 0x00, 0x00});
        for (int i = 8; list != null && i + 1 < list.length; i += 2) {
            int code = list[i] & 0x3F;
            int condition = list[i + 1] & 0xFF;
            long x = Long.parseLong(EmvFlow.hex(Arrays.copyOfRange(list, 0, 4)), 16);
            long y = Long.parseLong(EmvFlow.hex(Arrays.copyOfRange(list, 4, 8)), 16);
            boolean applies = condition == 0 || condition == 3 || condition == 6 && amount < x
                    || condition == 7 && amount > x || condition == 8 && amount < y || condition == 9 && amount > y;
            if (!applies) {
                continue;
            }
            put(0x9F34, new byte[]{list[i], list[i + 1], 0x02});
            if (code == 0x01 || code == 0x04) {
                return offlinePin(code == 0x01 ? EmvCallback.EMV_OFFLINEPIN : EmvCallback.EMV_OFFLINEPIN_ENCRYPT);
            } else if (code == 0x02) {
                EmvCallbackGetPinResult pin = callback.getPin(EmvCallback.EMV_ONLINEPIN, 0);
                if (pin.getErrorCode() != 0) {
                    return pin.getErrorCode();
                }
                setPinBlock(ReflectionHelpers.getField(pin, "pin"));
                flow.tvr(3, 0x04);
            } else if (code == 0x20 && callback.certConfirm(flow.data.get(0x9F62), flow.data.get(0x9F61)) != 1) {
                flow.tvr(3, 0x80);
                flow.data.get(0x9F34)[2] = 0x01;
            } else if (code != 0x1E && code != 0x1F && code != 0x20) {
                continue;
            }
            return 0;
        }
        flow.tvr(3, 0x80);
        return 0;
    }

    /** getPin and VERIFY until the card takes the PIN or has no tries left. */
    private static int offlinePin(int type) {
        int[] tries = {3};
        EmvFlow.each(flow.getData(0x9F17), (tag, v) -> tries[0] = tag == 0x9F17 && v.length == 1 ? v[0] : tries[0]);
        while (true) {
            EmvCallbackGetPinResult pin = callback.getPin(type, tries[0]);
            if (pin.getErrorCode() != 0) {
                return pin.getErrorCode();
            }
            if (flow.send(0x00, 0x20, 0x00, 0x80, pinBlock(ReflectionHelpers.getField(pin, "pin"))) != null) {
                return 0;
            }
            if ((flow.sw & 0xFFF0) != 0x63C0 || (tries[0] = flow.sw & 0x0F) == 0) {
                flow.tvr(3, (flow.sw & 0xFFF0) == 0x63C0 ? 0x20 : 0x80);
                flow.data.get(0x9F34)[2] = 0x01;
                return 0;
            }
        }
    }

    /** An offline PIN as the card takes it: format 2 (2L PIN F...), from ASCII digits if so given. */
    private static byte[] pinBlock(byte[] pin) {
        if (pin != null && pin.length == 8 && (pin[0] & 0xF0) == 0x20) {
            return pin;
        }
        String digits = pin == null ? "" : new String(pin);
        return EmvFlow.unhex(String.format("2%X%-14s", digits.length(), digits).replace(' ', 'F'));
    }

    private static void setPinBlock(byte[] block) {
        if (block != null) {
            flow.data.put(0x99, block);
        }
    }

    private static void script(byte[] field55, int template) {
        EmvFlow.each(field55, (tag, v) -> {
            if (tag == template) {
                EmvFlow.each(v, (t, command) -> {
                    if (t == 0x86 && flow.send(command) == null) {
                        flow.tvr(5, template == 0x71 ? 0x20 : 0x10);
                    }
                });
            }
        });
    }

    /** The EMV terminal data objects, from the terminal configuration and the transaction. */
    private static void terminalData(EmvStartProcessParam param) {
        put(0x9F1A, ascii(param.mTermCountryCode != null ? param.mTermCountryCode : termConfig.getTermCountryCode()));
        put(0x9F33, param.mCap != null ? param.mCap : termConfig.getTermCap());
        put(0x9F40, param.mAddCap != null ? param.mAddCap : termConfig.getAdditionalTermCap());
        put(0x9F35, new byte[]{termConfig.getTermType()});
        put(0x9F15, termConfig.getMerchantCategoryCode());
        put(0x9F16, termConfig.getMerchantID());
        put(0x9F4E, termConfig.getMerchantName());
        put(0x9F1C, termConfig.getTermID());
        put(0x9F1E, param.mIfdSerialNum);
        put(0x9F02, EmvFlow.bcd(param.mTransAmt, 6));
        put(0x9F03, EmvFlow.bcd(param.mCashbackAmt, 6));
        put(0x9A, param.mTransDate);
        put(0x9F21, param.mTransTime);
        put(0x9C, new byte[]{param.mTag9CValue});
        put(0x5F2A, ascii(param.mTransCurrCode));
        put(0x9F41, EmvFlow.bcd(param.mSeqNo, 4));
        byte[] random = new byte[4];
        new SecureRandom().nextBytes(random);
        put(0x9F37, random);
        put(0x95, new byte[5]);
    }

    /** ASCII digits ("0156") as BCD. */
    private static byte[] ascii(byte[] digits) {
        return digits == null ? null : EmvFlow.unhex(new String(digits));
    }

    private static void put(int tag, byte[] value) {
        if (value != null) {
            flow.data.put(tag, value);
        }
    }

    /** A callback step the EmvCallback may override, looked up on its runtime class. */
    private static Object call(String method, ClassParameter<?>... args) {
        return ReflectionHelpers.callInstanceMethod(callback, method, args);
    }

    private static int end(int result) {
        driver.ICCPowerDown();
        return result;
    }
}
