/*
 * Keeps every record in one static map from file name to a list, so all kernel contexts share what
 * any of them writes, and keeps one Session per context made by ClssKernelInit, which must come
 * before the calls that take that context. ClssKernelActive stores its EmvFlow and the kernel it
 * chose in that Session, and ClssGetKernelData and ClssGetProcessType later answer from there. A
 * write replaces the records its predicate matches, so AIDs are keyed by AID and kernel and CAPKs
 * by RID and index, while DRL, CRL and black-list records pile up until cleared; the Robolectric
 * resetter empties both maps between tests.
 */
package host;

import com.lordador.callback.Reader;
import com.lordador.clsskernel.ClssCRLData;
import com.lordador.clsskernel.ClssCapk;
import com.lordador.clsskernel.ClssCardBlkData;
import com.lordador.clsskernel.ClssConfig;
import com.lordador.clsskernel.ClssConfigData;
import com.lordador.clsskernel.ClssDRLData;
import com.lordador.clsskernel.ClssKernelApi;
import com.lordador.clsskernel.ClssKernelContext;
import com.lordador.clsskernel.ClssKernelResult;
import com.lordador.clsskernel.ClssProcessTypeInfo;
import com.lordador.clsskernel.ClssTermParam;
import com.lordador.clsskernel.ClssTransHistoryParam;
import com.lordador.clsskernel.ClssTransParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the contactless kernel library libSmartKernel behind ClssKernelApi's native
 * methods (a Robolectric shadow; its static loadLibrary is skipped). It holds the AID, CAPK, DRL,
 * CRL and black-list records written under each file name, and runs a transaction with the card
 * the run presents, through the Reader it is given: poll, activate, SELECT PPSE, select the
 * configured AID, GET PROCESSING OPTIONS, READ RECORD, GENERATE AC when the card asks for one,
 * deactivate. A card lost after the options were taken leaves a torn record (PayPass, JCB).
 * Return codes: 1 approved offline, 2 declined, 3 online (cvm 1: online PIN); error codes in
 * errorCode. Not stand in: InitEx, issuer update, card data, UnionPay and RuPay reads, balance and
 * logs (they answer 0/null).
 */
@Implements(ClssKernelApi.class)
public class ShadowClssKernelApi {
    private static final Map<String, List<Object>> files = new HashMap<>();
    private static final Map<ClssKernelContext, Session> sessions = new HashMap<>();

    /** One kernel context: its files and the data of its last transaction. */
    private static class Session {
        String aidFile;
        String drlFile;
        EmvFlow flow = new EmvFlow(apdu -> null);
        int kernelId;
        int processType;
    }

    @Resetter
    public static void reset() {
        files.clear();
        sessions.clear();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String ClssKernelVersion() {
        return "libSmartKernel stand-in 1.0";
    }

    @Implementation
    protected String ClssKernelGetChangeLog() {
        return "stand-in: records held in memory, EMV flow over the Reader\r\n";
    }

    @Implementation
    protected String ClssKernelModuleVersion(int clssKernelID) {
        return "kernel " + clssKernelID + " stand-in 1.0";
    }

    @Implementation
    protected String ClssKernelMouleCompileTime() {
        return "libSmartKernel stand-in";
    }

    @Implementation
    protected int ClssKernelLogSwitch(int enable) {
        return 0;
    }

    @Implementation
    protected ClssKernelContext ClssKernelInit(String aidFilePath, String capkPath, String crlPath, String cardBlkPath) {
        ClssKernelContext ctx = new ClssKernelContext();
        Session s = new Session();
        s.aidFile = aidFilePath;
        sessions.put(ctx, s);
        return ctx;
    }

    @Implementation
    protected void ClssKernelDeinit(ClssKernelContext ctx) {
        sessions.remove(ctx);
    }

    @Implementation
    protected int ClssKernelSetDrlFile(ClssKernelContext ctx, String name) {
        sessions.get(ctx).drlFile = name;
        return 0;
    }

    @Implementation
    protected boolean ClssKernelRegistKernelAID(ClssKernelContext ctx, byte[] aid, int kernelId) {
        ClssConfig config = new ClssConfig();
        config.setAid(aid);
        config.setKernelID(kernelId);
        return AidWrite(sessions.get(ctx).aidFile, config) == 0;
    }

    /** Entry point pre-processing: some AID must be configured. */
    @Implementation
    protected ClssKernelResult ClssKernelPreProcess(ClssKernelContext ctx, ClssTransParam param) {
        boolean none = records(sessions.get(ctx).aidFile, ClssConfig.class).isEmpty();
        return none ? new ClssKernelResult(-1, -1, 0) : new ClssKernelResult(0, 0, 0);
    }

    @Implementation
    protected ClssKernelResult ClssKernelActive(ClssKernelContext ctx, ClssTermParam term, ClssTransParam trans,
                                               ClssTransHistoryParam history, Reader reader) {
        Session s = sessions.get(ctx);
        int ret = reader.poll(30000);
        if (ret != 0 || (ret = reader.active()) != 0) {
            return new ClssKernelResult(0, ret, 0);
        }
        byte[] buf = new byte[512];
        EmvFlow f = s.flow = new EmvFlow(apdu -> {
            int n = reader.transmit(apdu, buf, (byte) 0);
            return n < 0 ? null : Arrays.copyOf(buf, n);
        });
        put(f, 0x9F02, EmvFlow.bcd(trans.getTransAmt(), 6));
        put(f, 0x9F03, EmvFlow.bcd(trans.getTransOtherAmt(), 6));
        put(f, 0x9A, trans.getTransDate());
        put(f, 0x9F21, trans.getTransTime());
        put(f, 0x9C, new byte[]{trans.getTag9cValue()});
        put(f, 0x5F2A, trans.getTransCurrencyCode());
        put(f, 0x9F37, trans.getTransRandData() == null ? null : Arrays.copyOf(trans.getTransRandData(), 4));
        put(f, 0x9F41, trans.getTransSequenceCounter());
        put(f, 0x95, new byte[5]);
        String[][] termTags = {{"9F1A", "termCountryCode"}, {"9F33", "termCap"}, {"9F40", "termAddCap"},
                {"9F1E", "ifdSerialNum"}, {"9F16", "merchantId"}, {"9F4E", "merchantName"},
                {"9F15", "merCategoryCode"}, {"9F1C", "terminalId"}};
        for (String[] t : termTags) {
            put(f, Integer.parseInt(t[0], 16), ReflectionHelpers.getField(term, t[1]));
        }
        put(f, 0x9F35, new byte[]{ReflectionHelpers.<Byte>getField(term, "type")});
        put(f, 0x9F39, new byte[]{ReflectionHelpers.<Byte>getField(term, "posEntry")});

        ClssConfig app = selectApplication(f, records(s.aidFile, ClssConfig.class));
        if (app == null) {
            reader.deactive();
            return new ClssKernelResult(0, f.sw == -1 ? -40007 : -1, 0);
        }
        s.kernelId = app.getKernelID();
        ClssConfigData limits = app.getConfigData(0) == null ? new ClssConfigData() : app.getConfigData(0);
        long amount = trans.getTransAmt();
        boolean online = trans.getMandatoryOnline() || amount > amount(limits.getClssFloorLimit());
        boolean cvmRequired = amount >= amount(limits.getCvmRequiredLimit());
        byte[] ttq = limits.getTTQ() == null ? new byte[4] : limits.getTTQ().clone();
        ttq[1] |= (online ? 0x80 : 0) | (cvmRequired ? 0x40 : 0);
        put(f, 0x9F66, ttq);

        int cid = f.gpo() && f.readRecords() ? 0x100 : -1;
        if (cid > 0 && f.data.containsKey(0x9F27)) {
            cid = f.data.get(0x9F27)[0] & 0xFF;
        } else if (cid > 0 && f.data.containsKey(0x8C)) {
            cid = f.generateAc(online ? 0x80 : 0x40, 0x8C);
        }
        s.processType = f.data.containsKey(0x9F26) ? 0 : 1;
        reader.deactive();
        if (cid < 0) {
            if (f.sw == -1 && f.data.containsKey(0x82)) {
                torn(f, history, s.kernelId);
            }
            return new ClssKernelResult(0, f.sw == -1 ? -40007 : -1, 0);
        }
        byte[] ctq = f.data.get(0x9F6C);
        boolean onlinePin = cvmRequired || ctq != null && (ctq[0] & 0x80) != 0;
        switch (cid & 0xC0) {
            case 0x40:
                return new ClssKernelResult(1, 0, 0);
            case 0x00:
                return new ClssKernelResult(2, 0, 0);
            default:
                return new ClssKernelResult(3, 0, onlinePin ? 1 : 0);
        }
    }

    /** The online result handed back: 0 approves, anything else declines. */
    @Implementation
    protected ClssKernelResult ClssKernelContinue(ClssKernelContext ctx, int result, byte[] field55, Reader reader) {
        return new ClssKernelResult(result == 0 ? 1 : 2, 0, 0);
    }

    @Implementation
    protected byte[] ClssGetKernelData(ClssKernelContext ctx, int[] tags) {
        byte[] data = sessions.get(ctx).flow.kernelData(tags);
        return data.length == 0 ? null : data;
    }

    @Implementation
    protected ClssProcessTypeInfo ClssGetProcessType(ClssKernelContext ctx) {
        Session s = sessions.get(ctx);
        return new ClssProcessTypeInfo(s.processType, s.kernelId);
    }

    /** PPSE directory entries by priority (87), or else each configured AID; the first selected. */
    private static ClssConfig selectApplication(EmvFlow f, List<ClssConfig> aids) {
        List<Map<Integer, byte[]>> entries = new ArrayList<>();
        EmvFlow.parse(f.select("2PAY.SYS.DDF01".getBytes()), new HashMap<>(), entries);
        entries.sort((a, b) -> (a.getOrDefault(0x87, new byte[]{15})[0] & 0x0F) - (b.getOrDefault(0x87, new byte[]{15})[0] & 0x0F));
        List<byte[]> names = new ArrayList<>();
        for (Map<Integer, byte[]> e : entries) {
            names.add(e.get(0x4F));
        }
        if (entries.isEmpty()) {
            for (ClssConfig c : aids) {
                names.add(c.getAid());
            }
        }
        for (byte[] name : names) {
            for (ClssConfig c : aids) {
                boolean match = name != null && (Arrays.equals(name, c.getAid()) || c.getPartialMatch()
                        && name.length > c.getAid().length && Arrays.equals(Arrays.copyOf(name, c.getAid().length), c.getAid()));
                if (match && f.select(name) != null) {
                    f.data.put(0x9F06, name);
                    return c;
                }
            }
        }
        return null;
    }

    /** The record of a transaction the card left after its options were taken. */
    private static void torn(EmvFlow f, ClssTransHistoryParam history, int kernelId) {
        byte[] record = EmvFlow.concat(f.kernelData(new int[]{0x5A, 0x9F02, 0x9A, 0x9F21}),
                EmvFlow.tlv(0xDF811C, new byte[]{0x01, 0x2C}));
        if (kernelId == 2 && history.getPaypassTornCallback() != null) {
            history.getPaypassTornCallback().add(record, 5);
        } else if (kernelId == 5 && history.getJCBTornCallback() != null) {
            history.getJCBTornCallback().add(record);
        }
    }

    private static void put(EmvFlow f, int tag, byte[] value) {
        if (value != null) {
            f.data.put(tag, value);
        }
    }

    /** An n12 amount (BCD); an absent limit never applies. */
    private static long amount(byte[] bcd) {
        return bcd == null ? Long.MAX_VALUE : Long.parseLong(EmvFlow.hex(bcd));
    }

    // ---- the files ----

    private static <T> List<T> records(String file, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object o : files.getOrDefault(file, new ArrayList<>())) {
            if (type.isInstance(o)) {
                out.add(type.cast(o));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] all(String file, Class<T> type) {
        List<T> list = records(file, type);
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }

    /** Adds a record in place of the ones it matches; -1 for none. */
    private static int write(String file, Object record, Predicate<Object> same) {
        if (record == null) {
            return -1;
        }
        List<Object> list = files.computeIfAbsent(file, k -> new ArrayList<>());
        list.removeIf(same);
        list.add(record);
        return 0;
    }

    private static int delete(String file, Predicate<Object> which) {
        return files.getOrDefault(file, new ArrayList<>()).removeIf(which) ? 0 : -1;
    }

    private static Predicate<Object> aid(byte[] aid, int kernelId) {
        return o -> o instanceof ClssConfig && Arrays.equals(((ClssConfig) o).getAid(), aid)
                && (kernelId == 0 || ((ClssConfig) o).getKernelID() == kernelId);
    }

    private static Predicate<Object> capk(byte[] rid, int index) {
        return o -> o instanceof ClssCapk && Arrays.equals(((ClssCapk) o).getRid(), rid)
                && (((ClssCapk) o).getIndex() & 0xFF) == (index & 0xFF);
    }

    @Implementation
    protected int AidWrite(String filename, ClssConfig aid) {
        return aid == null || aid.getAid() == null ? -1 : write(filename, aid, aid(aid.getAid(), aid.getKernelID()));
    }

    @Implementation
    protected ClssConfig AidRead(String filename, int kernelID, byte[] aid) {
        List<Object> found = new ArrayList<>(files.getOrDefault(filename, new ArrayList<>()));
        found.removeIf(aid(aid, kernelID).negate());
        return found.isEmpty() ? null : (ClssConfig) found.get(0);
    }

    @Implementation
    protected ClssConfig[] AidReadAll(String filename) {
        return all(filename, ClssConfig.class);
    }

    @Implementation
    protected int AidDelete(String filename, byte[] aid, int kernelID) {
        return delete(filename, aid(aid, kernelID));
    }

    @Implementation
    protected int AidClear(String filename) {
        delete(filename, o -> o instanceof ClssConfig);
        return 0;
    }

    @Implementation
    protected int CapkWrite(String filename, ClssCapk capk) {
        return capk == null ? -1 : write(filename, capk, capk(capk.getRid(), capk.getIndex()));
    }

    @Implementation
    protected ClssCapk CapkRead(String filename, byte[] rid, int index) {
        for (ClssCapk c : records(filename, ClssCapk.class)) {
            if (capk(rid, index).test(c)) {
                return c;
            }
        }
        return null;
    }

    @Implementation
    protected ClssCapk[] CapkReadAll(String filename) {
        return all(filename, ClssCapk.class);
    }

    @Implementation
    protected int CapkDelete(String filename, byte[] rid, int index) {
        return delete(filename, capk(rid, index));
    }

    @Implementation
    protected int CapkClear(String filename) {
        delete(filename, o -> o instanceof ClssCapk);
        return 0;
    }

    @Implementation
    protected int DRLWrite(String filename, ClssDRLData drl) {
        return write(filename, drl, o -> false);
    }

    @Implementation
    protected ClssDRLData[] DRLRead(String filename) {
        return all(filename, ClssDRLData.class);
    }

    @Implementation
    protected int DRLClear(String filename) {
        delete(filename, o -> o instanceof ClssDRLData);
        return 0;
    }

    @Implementation
    protected int CRLWrite(String filename, ClssCRLData crl) {
        return write(filename, crl, o -> false);
    }

    @Implementation
    protected ClssCRLData[] CRLRead(String filename) {
        return all(filename, ClssCRLData.class);
    }

    @Implementation
    protected int CRLClear(String filename) {
        delete(filename, o -> o instanceof ClssCRLData);
        return 0;
    }

    @Implementation
    protected int CardBlkWrite(String filename, ClssCardBlkData carBlk) {
        return write(filename, carBlk, o -> false);
    }

    @Implementation
    protected ClssCardBlkData[] CardBlkRead(String filename) {
        return all(filename, ClssCardBlkData.class);
    }

    @Implementation
    protected int CardBlkClear(String filename) {
        delete(filename, o -> o instanceof ClssCardBlkData);
        return 0;
    }
}
