/*
 * Holds process-wide EMV setup: a single EmvApi shared through static fields and a contactless
 * ClssKernel that persists AIDs and CAPKs to files under the app's files directory. getInstance
 * must run first, then init, which sets up the kernel and file paths that the string-based add
 * methods and the clear methods rely on. Bulk add methods log per-entry failures with
 * printStackTrace and keep going, throwing only when the whole array is null, and return this so
 * calls can be chained. setTermConfig feeds one terminal config to both the EmvApi and a
 * ClssTermParam that getClssTermParam hands out.
 */
package com.welbera.smartposapi.emv2;

import android.content.Context;
import android.util.Log;

import com.lordador.ClssKernel;
import com.lordador.clsskernel.ClssTermParam;
import com.welbera.exception.SDKException;
import com.welbera.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.emvl2lib.EmvApi;
import com.welbera.middleware.emvl2lib.EmvCapk;
import com.welbera.middleware.emvl2lib.EmvRsaPubkey;
import com.welbera.middleware.emvl2lib.EmvTermConfig;
import com.welbera.middleware.emvl2lib.RupayServiceConfig;
import com.welbera.middleware.emvl2lib.emvl2convert.AidParamConvert;
import com.welbera.middleware.emvl2lib.emvl2convert.CapkConvert;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.utils.StringUtil;
import com.welbera.utils.Util;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class EmvConfig {

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile EmvConfig instance;

    public static String tlvTag = "9F6E509F03579F269F279F109F379F36959A9F219C9F025F2A829F1A9F039F339F349F359F1E9F06849F099F419F535F345A575F249F079B9F119F125F20995F255F30509F405F34009B";

    /**
     * Weak reference, so this singleton does not keep the Context alive; it is only dereferenced
     * inside init, while the caller still holds the context.
     */
    private static WeakReference<Context> mContext;
    private static EmvApi mEmvApi;
    /**
     * Static and null until init runs, so calling addAids(String[]), clearAids, addCapks(String[])
     * or clearCapks before init throws NullPointerException.
     */
    private static ClssKernel clssKernel;
    /**
     * Filled by setTermConfig; getClssTermParam returns this same object, not a copy.
     */
    private ClssTermParam clssTermParam = new ClssTermParam();

    private EmvConfig() {
    }

    /**
     * The file paths below stay null until init builds them from the context's files directory.
     */
    private String aidFile;
    private String capkFile;
    private String crlFile;
    private String cardBlkFile;
    private String drlFile;
    public String getDrlFile() {
        return drlFile;
    }

    public static EmvConfig getInstance() {
        if (instance == null) {
            synchronized (EmvConfig.class) {
                if (instance == null) {
                    // The shared EmvApi is built once, inside the lock and before the instance is
                    // assigned, so every caller of getInstance sees it already set.
                    mEmvApi = new EmvApi(new NativeEmvDriverCallback());
                    instance = new EmvConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化EMV，需要先调用
     */
    public void init(Context context) {
        mContext = new WeakReference<>(context);
        EmvL2.getInstance().setContext(context);
        DeviceMaster.getInstance().init(context);
        // Flash is prepared before resetAllParam so the reset acts on initialised storage.
        mEmvApi.initFlash();

        // Passes 0 (not forced); the public resetAllParam() passes 1 instead.
        resetAllParam(false);

        clssKernel = new ClssKernel();
        aidFile = mContext.get().getFilesDir() + "/aid.cfg";
        capkFile = mContext.get().getFilesDir() + "/capk.cfg";
        crlFile = mContext.get().getFilesDir() + "/crl.cfg";
        cardBlkFile = mContext.get().getFilesDir() + "/cardblk.cfg";

        drlFile = mContext.get().getFilesDir() + "/drl.cfg";

    }

    private int resetAllParam(boolean force) {
        return mEmvApi.resetAllParam(force ? 1 : 0);
    }

    // 重置所有参数
    public void resetAllParam() {
        resetAllParam(true);
    }

    private void Vi218_init()
    {
        mEmvApi.Vi218_InitFlash();
    }

    public EmvConfig addAids(String[] aids) throws SDKException {
        int ret = 0;
        int kernelRet = 0;
        Log.d("EmvL2", "addAids(String[] aids)");
        if (null == aids) {
            throw new SDKException("There is no AID in the param");
        }

        Log.d("EmvL2","aids.length:"+aids.length+"  aids:"+ Arrays.toString(aids));

        // Each string is parsed once and goes to both stores: the EmvApi and the kernel's aid.cfg
        // file. A null or AID-less parse skips both for that entry.
        for (int i = 0; i < aids.length; i++) {
            Log.i("EmvL2",i+"");
            AidParamConvert aidParamConvert = new AidParamConvert(aids[i]);
            EmvAid emvAid = aidParamConvert.getData();
            if (emvAid == null) {
                new SDKException(String.format("Wrong data at index %s", i))
                        .printStackTrace();
            } else if (emvAid.getAid() == null) {
                new SDKException(String.format("No valid aid at index %s", i))
                        .printStackTrace();
            } else {
                ret = mEmvApi.addAid(emvAid);
                kernelRet = clssKernel.addAID(aidFile, aids[i]);
                // A nonzero result from either store only prints a stack trace; the loop
                // continues, so callers cannot see which entries failed.
                if (ret != 0 || kernelRet != 0) {
                    new SDKException(String.format("Wrong data at index %s", i))
                            .printStackTrace();
                }
            }
        }
        return this;
    }


    /**
     * Unlike the String overload, these AIDs go to the EmvApi only and never reach the contactless
     * kernel file.
     */
    public EmvConfig addAids(EmvAid[] aids) throws SDKException {
        Log.d("EmvL2", "addAids(EmvAid[] aids)");
        if (null == aids) {
            throw new SDKException("There is no AID in the param");
        }

        for (int i = 0; i < aids.length; i++) {
            if (aids[i].getAid() == null) {
                new SDKException(String.format("No valid aid at index %s", i))
                        .printStackTrace();
            } else {

                if (mEmvApi.addAid(aids[i]) != 0) {
                    new SDKException(String.format("Wrong data at index %s", i))
                            .printStackTrace();
                }
            }
        }
        return this;
    }

    /**
     * Never throws: a null or AID-less argument only prints a stack trace, and the addAid result
     * is dropped.
     */
    public EmvConfig addAid(EmvAid aid) {
        Log.d("EmvL2", "addAid(EmvAid aid)");
        if (aid == null) {
            new SDKException("There is no AID in the param").printStackTrace();
        } else if (aid.getAid() == null) {
            new SDKException("No valid aid").printStackTrace();
        } else {
            mEmvApi.addAid(aid);
        }
        return this;
    }

    public int deleteAid(byte[] aid) {
        Log.d("EmvL2", "deleteAid()");
        return mEmvApi.deleteAid(aid);
    }

    public EmvConfig clearAids() {

        // The kernel's aid.cfg is cleared before the EmvApi list; only the kernel result is logged
        // and neither result is returned.
        int kernelRet = clssKernel.clearAIDs(aidFile);
        Log.d("EmvL2", "clearAids(), kernelRet = " + kernelRet);
        mEmvApi.clearAids();
        return this;
    }

    public int getAidsNum(int type) {
        return mEmvApi.getAidsNum(type);
    }

    public EmvConfig addCapks(String[] capks) throws SDKException {
        int ret = -1;
        int kernelRet = -1;
        Log.d("EmvL2", "addCapks(String[] capks)");
        // The null check guards the log line, which reads capks.length before the throw below.
        if (capks != null) {
            Log.d("EmvL2","capks.length:"+capks.length+"  aids:"+ Arrays.toString(capks));
        }
        if (capks == null) {
            throw new SDKException(String.format("There is no CAPK in the param"));
        }

        for (int i = 0; i < capks.length; i++) {
            // The trimmed string is parsed here, while the untrimmed capks[i] is what the kernel
            // receives below.
            CapkConvert capkConvert = new CapkConvert(capks[i].trim());
            EmvCapk emvCapk = capkConvert.getCapk();
            if (emvCapk != null) {
                // Only an RSA key is logged; an SM2 key has no exponent or modulus.
                EmvRsaPubkey emvRsaPubkey = emvCapk.getRsaKey();

                if (emvRsaPubkey != null) Log.d("EmvL2", "EmvCapk :Rid:" + Util.BytesToString(emvCapk.getRid()) + " index:"
                        + Integer.toHexString(emvCapk.getIndex() & 0xFF) + " pubkey exp:"+ Util.BytesToString(emvRsaPubkey.getPubkeyExp())
                        +" pubkey modlus:"+Util.BytesToString(emvRsaPubkey.getPubkeyModulus()));
                ret = mEmvApi.addCapk(emvCapk, emvCapk.getRsaKey());

            }
            // Runs even when conversion returned null, so the kernel file can receive an entry the
            // EmvApi never got.
            kernelRet = clssKernel.addCAPK(capkFile, capks[i]);
            if (ret != 0 || kernelRet != 0) {
                new SDKException(String.format("Wrong data at index %s", i)).printStackTrace();
            }

        }
        return this;
    }

    public EmvConfig addCapks(EmvCapk[] capks) throws SDKException {
        Log.d("EmvL2", "addCapks(EmvCapk[] capks)");
        if (capks == null) {
            throw new SDKException(String.format("There is no CAPK in the param"));
        }

        for (int i = 0; i < capks.length; i++) {
            // Only the EmvApi is updated; the contactless kernel file is untouched by this
            // overload.
            if (mEmvApi.addCapk(capks[i], capks[i].getRsaKey()) != 0) {
                new SDKException(String.format("Wrong data at index %s", i))
                        .printStackTrace();
            }
        }
        return this;
    }

    public EmvConfig addCapk(EmvCapk capk) throws SDKException {
        Log.d("EmvL2", "addCapk(EmvCapk capk)");
        if (capk == null) {
            throw new SDKException(String.format("There is no CAPK in the param"));
        } else {
            mEmvApi.addCapk(capk, capk.getRsaKey());
        }
        return this;
    }

    public EmvConfig clearCapks() {

        int kernelRet = clssKernel.clearCAPKs(capkFile);
        Log.d("EmvL2", "clearCapks() + clsskernel = " + kernelRet);
        mEmvApi.clearCapk();
        return this;
    }

    public int getCapksNum() {
        return mEmvApi.getCapksNum();
    }

    public EmvTermConfig getTermConfig() {
        Log.d("EmvL2", "getTermConfig()");
        return mEmvApi.getTermConfig();
    }

    public void setTermConfig(EmvTermConfig cfg) {
        Log.d("EmvL2", "setTermConfig");
        mEmvApi.setTermConfig(cfg);

        // Copies the same fields into the contactless parameters so both kernels see one terminal
        // setup.
        clssTermParam.setMerCategoryCode(cfg.getMerchantCategoryCode());
        clssTermParam.setMerchantId(cfg.getMerchantID());
        clssTermParam.setMerchantName(cfg.getMerchantName());
        clssTermParam.setTermAddCap(cfg.getAdditionalTermCap());
        clssTermParam.setTermCap(cfg.getTermCap());
        byte[] countryCode = cfg.getTermCountryCode();
        // With no country code, clssTermParam keeps whatever country code it held before.
        if (countryCode != null) {
            // The country code bytes become a string and are then reparsed as hex into the bytes
            // the contactless parameters hold.
            String evretecCountryCode = StringUtil.byteToStr(countryCode);
            clssTermParam.setTermCountryCode(StringUtil.hexStr2Bytes(evretecCountryCode));
        }
        clssTermParam.setTerminalId(cfg.getTermID());
        clssTermParam.setType(cfg.getTermType());
    }

    public int resetTermConfig() {
        return mEmvApi.resetTermConfig();
    }

    public int setRupayServiceConfig(RupayServiceConfig rupayServiceConfig) {
        // -2 signals a null config without calling the EmvApi; other codes come from
        // setRupayServiceConfig.
        if (null == rupayServiceConfig) {
            return -2;
        }
        int ret;
        ret = mEmvApi.setRupayServiceConfig(rupayServiceConfig, rupayServiceConfig.getPrMacqNonLegacies());
        return ret;
    }

    public RupayServiceConfig getRupayServiceConfig() {
        return mEmvApi.getRupayServiceConfig();
    }

    public String getAidFile() {
        return aidFile;
    }

    public String getCapkFile() {
        return capkFile;
    }

    public String getCrlFile() {
        return crlFile;
    }

    public String getCardBlkFile() {
        return cardBlkFile;
    }

    public ClssTermParam getClssTermParam() {
        // Recreates the parameters if the field is null, so callers always get a non-null object.
        if (clssTermParam == null) {
            clssTermParam = new ClssTermParam();
        }
        return clssTermParam;
    }

}
