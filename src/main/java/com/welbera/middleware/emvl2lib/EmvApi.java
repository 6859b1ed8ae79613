/*
 * Binds Java to a native EMV kernel: loading the class loads the native library, and every
 * operation below is a native method that takes or returns this package's data holders. An
 * instance carries an EmvCallback, a driver callback and a Vi218ModeCallBack, and the Java code
 * here only assigns these fields and never reads them.
 */
package com.welbera.middleware.emvl2lib;

import com.welbera.smartposapi.emv2.NativeEmvDriverCallback;

public class EmvApi {

    static {
        // Runs once when the class is first initialized, before any method here can be called. If
        // the library cannot be found, an UnsatisfiedLinkError is thrown and the class cannot be
        // used.
        System.loadLibrary("emv");
    }

    private EmvCallback mCallBack = null;
    private NativeEmvDriverCallback mDriverCallBack = null;
    private Vi218ModeCallBack vi218ModeCallBack = null;

    public EmvApi(EmvCallback callbackInterface, NativeEmvDriverCallback driverCallback) {
        this.mCallBack = callbackInterface;
        this.mDriverCallBack = driverCallback;
    }

    /**
     * With this constructor the EmvCallback stays null until setCallback supplies one.
     */
    public EmvApi(NativeEmvDriverCallback driverCallback) {
        this.mCallBack = null;
        this.mDriverCallBack = driverCallback;
    }

    public void setCallback(EmvCallback callbackInterface) {
        mCallBack = callbackInterface;
    }

    /**
     * Replaces any earlier value, and null is accepted.
     */
    public void set218ModeCallback(Vi218ModeCallBack vi218ModeCallBack) {
        this.vi218ModeCallBack = vi218ModeCallBack;
    }

    /*********
     * emv  *
     **********/
    public native int init(byte[] path, int debugFlag);

    public native byte[] doCommand(byte[] cmd);

    public native int startProcess(EmvStartProcessParam para);

    public native int onlineProcess(byte[] backMessage, byte[] issueScript);

    public native int clearCapk();

    public native int clearAids();

    public native int resetAllParam(int cards);

    public native void setDebugFlag(byte debugFlag);

    public native void initFlash();

    public native void Vi218_InitFlash();

    public native int addCapk(EmvCapk capk, EmvRsaPubkey rsaPubkey);

    public native int getCapksNum();

    public native EmvCapk getCapk(int index);

    public native EmvCapk readFirstCapk();

    /**
     * Takes no argument and this class keeps no position, so any state between readFirstCapk and
     * readNextCapk is held on the native side.
     */
    public native EmvCapk readNextCapk();

    public native int deleteCapk(byte[] rid, int index);

    public native int addAid(EmvAid aid);

    public native int addAidByType(EmvAid aid, int cardType);

    public native int getAidsNum(int cardType);

    public native EmvAid getAid(int Index);

    public native EmvAid readFirstAid();

    /**
     * Like readNextCapk, it takes no argument, so the stepping state is not kept in this class.
     */
    public native EmvAid readNextAid();

    public native int deleteAid(byte[] aid);

    public native void setTermConfig(EmvTermConfig termConfig);

    public native int resetTermConfig();

    public native EmvTermConfig getTermConfig();

    public native byte[] getKernelData(int[] cards, int datas);

    public native int setKernelData(int cards, byte[] datas);

    public native byte[] getDataFromIcc(int cards);

    public native void restProcess();

    public native int I80_EMV_SecondTap();

    public native void setCoreData(int cards, byte[] datas);

    public native long getECBalance(boolean isReloadQuaryBalanance);

    public native byte[] getCurrencyCode(boolean isReloadQuaryBalanance);

    public native String getKernelVersion();

    public native void SDK_Test();

    public native void setStartTransFiled55P1(byte filed55P1);

    public native int emvTest();

    public native int setRupayServiceConfig(RupayServiceConfig config, RupayPRMacqNonLegacy[] prm);

    public native RupayServiceConfig getRupayServiceConfig();

    public native int qPBOCExceptionDeal(EmvStartProcessParam para);

    public native int qPBOCExceptionRecClear();

    public native int startGetIccLog(int type);

    public native byte[] readIccLog(int optype, int readFalg);
}
