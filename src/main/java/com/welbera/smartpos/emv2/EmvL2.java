/*
 * Wraps a native EMV kernel as a process-wide singleton that loads kernel parameters (AIDs, CA
 * public keys, terminal and RuPay configuration), runs a card transaction and reads or writes
 * kernel TLV data. A transaction can run synchronously on the calling thread or asynchronously on
 * a fresh worker thread. In the asynchronous case the kernel's callbacks post each request to a
 * main-looper Handler, then park the kernel thread on a shared monitor until the app's handler
 * answers or a timeout passes, with answers carried back in instance fields. Many entry points
 * return -33 or null until getInstance has set the static init flag. Once DUKPT parameters are
 * set, tag reads through getTag encrypt tags 9F6B and 57 before returning them.
 */
package com.welbera.smartpos.emv2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.emvl2lib.EmvAidCandidate;
import com.welbera.middleware.emvl2lib.EmvApi;
import com.welbera.middleware.emvl2lib.EmvCallback;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.middleware.emvl2lib.EmvCapk;
import com.welbera.middleware.emvl2lib.EmvRiskManageResult;
import com.welbera.middleware.emvl2lib.EmvRsaPubkey;
import com.welbera.middleware.emvl2lib.EmvStartProcessParam;
import com.welbera.middleware.emvl2lib.EmvTermConfig;
import com.welbera.middleware.emvl2lib.RupayServiceConfig;
import com.welbera.middleware.emvl2lib.Vi218ModeCallBack;
import com.welbera.middleware.emvl2lib.emvl2convert.AidParamConvert;
import com.welbera.middleware.emvl2lib.emvl2convert.CapkConvert;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.smartpos.gmalgorithm.Dukpt;
import com.welbera.smartpos.magcard.CardInfo;
import com.welbera.smartpos.magcard.Magcard;
import com.welbera.smartpos.ped.Ped;
import com.welbera.smartpos.pinservice.OperationPinListener;
import com.welbera.smartposapi.emv2.NativeEmvDriverCallback;
import com.welbera.utils.ByteUtil;
import com.welbera.utils.HexDump;
import com.welbera.utils.StringUtil;
import com.welbera.utils.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * @ClassName EmvL2
 * @Description 内核库操作类
 */
public class EmvL2 {

    /**
     * Returned (or passed to processResult) by many entry points when init is false, so callers
     * can tell "not set up" apart from kernel error codes.
     */
    private static final int ERROR_UNINITIALIZED = -33;
    /**
     * Seconds for the timed waits in lockObject(int), which multiplies by 1000: 62 becomes a 62000
     * ms wait before a kernel callback gives up and returns its default answer.
     */
    private static final int TIME_OUT = 62; // 默认超时时间(秒)

    /**
     * Chooses the branch in startProcess(int): the sync type routes the kernel result through
     * mSyncEmvCallback, including the online step for result 3, while the async type hands the raw
     * code to mAsyncEmvCallback.
     */
    private final int SYNC_TYPE_SYNC = 1; // 同步回调处理
    private final int SYNC_TYPE_ASYNC = 2; // 异步回调处理

    /**
     * Created once in getInstance with a NativeEmvDriverCallback; every delegating method
     * dereferences it directly, so getInstance must run before any of them.
     */
    private static EmvApi mEmvApi = null; // 内核API对象
    /**
     * Overwritten on every getInstance call, even after the singleton exists, so the test-mode
     * callbacks and PIN pad use the most recently supplied context.
     */
    private static Context mContext = null;
    /**
     * Replaced on each asynchronous start; the old reference is dropped rather than stopped or
     * joined.
     */
    private EmvProcessThread mProcessThread = null; // 交易线程
    private SyncEmvCallback mSyncEmvCallback = null;
    private AsyncEmvCallback mAsyncEmvCallback = null;
    /**
     * Adapter installed into the kernel by the asynchronous startProcess; it bridges kernel
     * requests to the app's AsyncEmvCallback through mHandler and the lock monitor.
     */
    private InserAsyncEmvCallback mInserAsyncEmvCallback = null;
    private InserSyncEmvCallback mInserSyncEmvCallback = null;
    /**
     * Bound to the main looper in getInstance, so every asynchronous request to app code runs on
     * the main thread while the kernel thread waits.
     */
    private static Handler mHandler = null;
    /**
     * Set true only inside getInstance when the singleton is first built; nothing in this class
     * sets it false again.
     */
    private static boolean init = false;// 是否初始化

    /**
     * Stored before the transaction starts and read by startProcess(int), which may run on the
     * worker thread.
     */
    private EmvStartProcessParam processParam = null;
    private static String mPackageName = null;

    /**
     * Copied from the start parameters; when false, confirmEC returns 0 whatever the user
     * answered.
     */
    private boolean mIsSupportEC;
    /**
     * Reset to -1 before each PAN confirmation, so -1 reaches the kernel when the app does not
     * answer within TIME_OUT.
     */
    private int panConfirmSelect = -1;

    // 单例
    private static volatile EmvL2 self = null;

    // 是否使用DUKPT加密返回的卡数据
    private boolean mSecFlag = false;
    /**
     * This and the next three fields are passed unchanged to Dukpt.encryptData in getTag; they are
     * meaningful only after setDukptParam has run.
     */
    private byte mDukptId;

    private byte mDUkptAlgorithmModel;
    private byte[] mCBCInitVec;
    private byte mDukptEncryptType;

    /**
     * Result slots for the asynchronous callbacks: each callback resets its own slot, the
     * main-thread handler writes it, and the kernel thread reads it after waking. getPinDone is
     * the only slot a wait loop actually tests.
     */
    private int getPinTag = -1;
    private boolean getPinDone = false;
    private byte[] getPinResult = null;
    private int aidSelect = -1;
    private long termRiskManagerAmount = 0;
    private int termRiskManagerInBlack = -1;
    private int issuerReferenceSelect = -1;
    private int accountTypeSelect = -1;
    private int certConfirmSelect = -1;
    private int lcdMsgSelect = -1;
    private int confirmSelect = -1;

    /**
     * Private so that the only way to obtain an instance is getInstance.
     */
    private EmvL2() {

    }

    /**
     * @param context     globle Context
     * @param packageName 包名
     * @return EmvL2
     */
    public static EmvL2 getInstance(Context context, String packageName) {
        // Context and package name are stored on every call; only the first call, under
        // double-checked locking on the volatile self, builds the handler, the EmvApi and the
        // instance and sets init.
        mContext = context;
        mPackageName = packageName;
        if (self == null) {
            synchronized (EmvL2.class) {
                if (self == null) {
                    init = true;
                    Looper mLooper = mContext.getMainLooper();
                    mHandler = new Handler(mLooper);
                    mEmvApi = new EmvApi(new NativeEmvDriverCallback());
                    self = new EmvL2();
                }
            }
        }
        return self;
    }

    /**
     * Asks the kernel to initialise its flash storage; unlike most methods it does not check init.
     */
    public void init() {
        // 内核版本初始化
        mEmvApi.initFlash();
    }

    /**
     * Vi218 variant of the flash initialisation, also unchecked against init.
     */
    public void Vi218_init() {
        // 内核版本初始化
        mEmvApi.Vi218_InitFlash();
    }

    public int resetAllParam() {
        // Passes the fixed argument 1 to the kernel and returns its code unchanged.
        return mEmvApi.resetAllParam(1);
    }

    /**
     * 命令交互函数
     *
     * @param indata 输入参数
     * @return byte[] 返回参数
     */
    public byte[] doCommand(byte[] indata) {
        // Raw pass-through of a command buffer to the kernel and of its reply back to the caller.
        return mEmvApi.doCommand(indata);
    }

    /**
     * 设置start process 55域 P1字节
     */
    public void setStartTransFiled55P1(byte p1) {
        // Stores the P1 byte in the kernel for use when the transaction starts, so it must be set
        // before startProcess.
        mEmvApi.setStartTransFiled55P1(p1);
    }

    /**
     * 启用Vi218模式回调，仅用于测试
     */
    public void enableVi218Mode() {
        // Registers a Vi218 mode callback that drives the PIN pad, an AID dialog and PED DES
        // operations from settings text files on external storage; its getPin and aidSelect share
        // semaphore, pinblock, offlinePinResult and checkedItem.
        mEmvApi.set218ModeCallback(new Vi218ModeCallBack() {

            @Override
            public EmvCallbackGetPinResult getPin(int type, int payIndex, byte[] pan) {
                // Stays 0 when the settings file is absent or unreadable, which selects the plain
                // online PIN branch further down.
                int readPinTest = 0;
                String mpinKey = null;
                // 第一行为PIN加密模式，第二行为随机数
                File file = new File("/mnt/sdcard/pinInfo.txt");
                if (file.exists()) {
                    try (InputStream instream = new FileInputStream(file)) {
                        InputStreamReader inputreader = new InputStreamReader(instream);
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line = "";
                        int i = 1;
                        while ((line = buffreader.readLine()) != null) {
                            if (i == 1) {
                                // A non-numeric first line throws NumberFormatException, caught
                                // below; readPinTest then keeps 0.
                                readPinTest = Integer.parseInt(line);
                            }
                            if (i == 2) {
                                mpinKey = line;
                            }
                            i++;
                        }
                        instream.close();
                    } catch (IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("EmvCallbackGetPinResult", "getpin:" + type);
                Bundle pinParam = new Bundle();
                // Offline PIN types build an offline request and online types an online one; any
                // other type leaves both isOnline and pinAlgMode unset in the bundle.
                if (type == EmvCallback.EMV_OFFLINEPIN || type == EmvCallback.EMV_OFFLINE_ONLY
                        || type == EmvCallback.EMV_OFFLINEPIN_ENCRYPT) {
                    pinParam.putBoolean("isOnline", false);
                    pinParam.putInt("pinAlgMode", 8);
                } else if (type == EmvCallback.EMV_ONLINEPIN || type == EmvCallback.EMV_EC_ONLINEPIN) {
                    // Mode 1 from the file adds the random bytes from the second line; any other
                    // value takes the branch without them.
                    if (readPinTest == 1) {
                        pinParam.putBoolean("isOnline", true);
                        pinParam.putInt("pinAlgMode", -125);
                        pinParam.putByteArray("random", Util.StringToBytes(mpinKey));
                    } else {
                        pinParam.putBoolean("isOnline", true);
                        pinParam.putInt("pinAlgMode", 3);

                    }
                }
                pinParam.putString("pan", StringUtil.hexStr2Str(StringUtil.byte2HexStr(pan)));
                pinParam.putString("promptString", "Please input the password");
                // Accepted PIN lengths 4 to 10 digits inclusive.
                pinParam.putIntArray("pinLimit", new int[]{4, 5, 6, 7, 8, 9, 10});

                pinParam.putInt("desType", 1);
                pinParam.putInt("keysType", 0);

                pinParam.putInt("timeout", 60);
                pinParam.putBoolean("randomKeyNum", false);

                try {
                    Log.d("EmvCallbackGetPinResult", "sema:" + semaphore.availablePermits());
                    Log.d("semaphoreLog", "semaphore1");
                    // Takes the single permit; each listener outcome below releases it, and the
                    // second acquire further down blocks until that release, which keeps getPin
                    // from returning before PIN entry ends.
                    semaphore.acquire();
                    Ped.getInstance().startPinInput(mContext.getApplicationContext(),
                            3, pinParam, new OperationPinListener() {
                                @Override
                                public void onInput(int len, int key) {
                                }

                                @Override
                                public void onConfirm(byte[] encPinBlack, boolean isNonePin) {
                                    // A confirmed PIN hands the encrypted block to the kernel with
                                    // result 0.
                                    pinblock = null;
                                    pinblock = encPinBlack;
                                    Log.d("pinblock", "length:" + (encPinBlack == null ? 0 : encPinBlack.length));

                                    offlinePinResult = 0;
                                    semaphore.release();
                                }

                                @Override
                                public void onError(int errorCode) {
                                    // An error is reported as a one-byte block holding the error
                                    // code cut to a byte, with result -4; for example code 260
                                    // becomes the byte 4.
                                    byte[] b = new byte[1];
                                    b[0] = (byte) errorCode;

                                    pinblock = null;
                                    pinblock = b;

                                    offlinePinResult = -4;
                                    semaphore.release();
                                }

                                @Override
                                public void onCancel() {
                                    // Cancellation is reported as two zero bytes with result -7.
                                    byte[] b = new byte[2];
                                    b[0] = (byte) 0;
                                    b[1] = (byte) 0;
                                    pinblock = null;
                                    pinblock = b;
                                    offlinePinResult = -7;

                                    semaphore.release();
                                }
                            });
                } catch (SDKException | InterruptedException e) {
                    e.printStackTrace();
                    // If starting PIN entry throws, the same error result -4 is prepared and the
                    // permit is released so the wait below does not block.
                    byte[] b = new byte[2];
                    b[0] = (byte) 0;
                    b[1] = (byte) 0;

                    pinblock = null;
                    pinblock = b;

                    offlinePinResult = -4;
                    semaphore.release();
                }
                // 等待PIN输入结束
                try {
                    Log.d("semaphoreLog", "semaphore2");
                    // Second acquire waits for a listener release; the release after it restores
                    // the permit for the next getPin or aidSelect.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                semaphore.release();

                return new EmvCallbackGetPinResult(offlinePinResult, pinblock);
            }

            @Override
            public int aidSelect(String[] list) {
                Log.d("aidSelect", "aidSelect");
                // Copies the kernel's list into a local array that the dialog runnable can
                // capture.
                String[] emvaids = new String[list.length];
                for (int i = 0; i < list.length; i++) {
                    emvaids[i] = list[i];
                }
                try {
                    Log.d("semaphoreLog", "semaphore3");
                    // Same two-step semaphore handshake as getPin: take the permit here, the
                    // dialog listener returns it, and the second acquire below waits for that.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The dialog is built on the main looper; the system-alert window type lets it
                // appear from the application context, which has no activity window of its own.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post((new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getApplicationContext());
                        builder.setTitle("Please choose the AID：");
                        // checkedItem is both the preselected row and the answer; a click stores
                        // which+1, so picking the first row returns 1 to the kernel. Cancelling
                        // leaves the previous value, 0 on the first use.
                        builder.setSingleChoiceItems(emvaids, checkedItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkedItem = which + 1;
                                dialog.dismiss();
                                semaphore.release();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                semaphore.release();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        dialog.show();
                    }
                }));
                // 等待用户选择
                try {
                    Log.d("semaphoreLog", "semaphore4");
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                semaphore.release();
                return checkedItem;
            }

            @Override
            public byte[] Crypt_DESECB(byte[] typeStr, byte[] data) {
                // The kernel's type string picks one of four desEncByWKey argument sets; in this
                // ECB form the third argument is 2 for the _E types and 4 for the _D types, and
                // the first is 2 for TRACK and 4 for DATA. Unknown types and PED exceptions return
                // null.
                String s = new String(typeStr);
                byte[] enOrDedata = null;


                Log.i("Crypt_DESECB", "data length:" + (data == null ? 0 : data.length));
                try {
                    if ("TRACK_E".equals(s)) {
                        enOrDedata = ped.desEncByWKey(
                                (byte) 2, (byte) 0x01,
                                (byte) 2, (byte) 0x01, data, null);
                    } else if ("TRACK_D".equals(s)) {
                        enOrDedata = ped.desEncByWKey(
                                (byte) 2, (byte) 0x01,
                                (byte) 4, (byte) 0x01, data, null);
                    } else if ("DATA_E".equals(s)) {
                        enOrDedata = ped.desEncByWKey(
                                (byte) 4, (byte) 0x01,
                                (byte) 2, (byte) 0x01, data, null);

                    } else if ("DATA_D".equals(s)) {
                        enOrDedata = ped.desEncByWKey(
                                (byte) 4, (byte) 0x01,
                                (byte) 4, (byte) 0x01, data, null);
                    }
                } catch (SDKException e) {
                    e.printStackTrace();
                } catch (PINPADException e) {
                    e.printStackTrace();
                }

                Log.i("Crypt_DESECB", Util.BytesToString(enOrDedata));
                return enOrDedata;
            }

            @Override
            public byte[] Crypt_DESCBC(byte[] typeStr, byte[] data) {

                // CBC variant of the PED call: the third argument is 1 for _E and 3 for _D types,
                // and the IV comes from the second line of the matching settings file.
                String s = new String(typeStr);
                byte[] enOrDedata = null;
                File file = null;
                String mprivateKey = null;
                if ("TRACK_E".equals(s) || "TRACK_D".equals(s)) {
                    file = new File("/mnt/sdcard/trackInfo.txt");
                } else if ("DATA_E".equals(s) || "DATA_D".equals(s)) {
                    file = new File("/mnt/sdcard/emvInfo.txt");
                }

                // 文件第二行为CBC初始向量
                if (file.exists()) {
                    try {
                        InputStream instream = new FileInputStream(file);
                        InputStreamReader inputreader = new InputStreamReader(instream);
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line = "";
                        int i = 1;
                        while ((line = buffreader.readLine()) != null) {
                            if (i == 2) {
                                // Only the second line is kept; it stays null when the file is
                                // absent or has a single line.
                                mprivateKey = line;
                            }
                            i++;
                        }
                        instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if ("TRACK_E".equals(s)) {
                        enOrDedata = ped.desEncByWKey(
                                (byte) 2, (byte) 0x01,
                                (byte) 1, (byte) 0x01, data,
                                Util.StringToBytes(mprivateKey));
                    } else if ("TRACK_D".equals(s)) {
                        enOrDedata = ped.desEncByWKey(
                                (byte) 2, (byte) 0x01,
                                (byte) 3, (byte) 0x01, data,
                                Util.StringToBytes(mprivateKey));
                    } else if ("DATA_E".equals(s)) {
                        Log.i("Crypt_DESCBC", Util.BytesToString(data));
                        enOrDedata = ped.desEncByWKey(
                                (byte) 4, (byte) 0x01,
                                (byte) 1, (byte) 0x01, data,
                                Util.StringToBytes(mprivateKey));
                        Log.i("Crypt_DESCBC", Util.BytesToString(enOrDedata));
                    } else if ("DATA_D".equals(s)) {
                        enOrDedata = ped.desEncByWKey(
                                (byte) 4, (byte) 0x01,
                                (byte) 3, (byte) 0x01, data,
                                Util.StringToBytes(mprivateKey));
                    }
                } catch (SDKException e) {
                    e.printStackTrace();
                } catch (PINPADException e) {
                    e.printStackTrace();
                }
                return enOrDedata;
            }

            @Override
            public CardInfo readMC() {
                try {
                    return Magcard.getInstance().readUnEncryptTrack();
                } catch (SDKException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public int getEncryptionMode(byte[] typeStr) {
                String s = new String(typeStr);
                int mprivateKey = 0;
                File file = null;
                if ("TRACK".equals(s)) {
                    file = new File("/mnt/sdcard/trackInfo.txt");
                } else if ("DATA".equals(s)) {
                    file = new File("/mnt/sdcard/emvInfo.txt");
                }

                // 文件第一行为加密模式
                if (file != null && file.exists()) {
                    try (InputStream instream = new FileInputStream(file)) {
                        InputStreamReader inputreader = new InputStreamReader(instream);
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line = buffreader.readLine();
                        if (line != null) {
                            mprivateKey = Integer.parseInt(line);
                        }
                        instream.close();
                    } catch (IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                return mprivateKey;
            }
        });
    }

    /**
     * Removes one AID from the kernel and returns its code, or -33 before initialisation.
     */
    public int deleteAid(byte[] aid) {
        Log.d("EmvL2", "deleteAid()");
        // 判断是否已经初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        return mEmvApi.deleteAid(aid);
    }

    public int clearAids() {
        Log.d("EmvL2", "clearAids()");
        // 判断是否已经初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }

        return mEmvApi.clearAids();
    }

    /**
     * 导入Aids参数
     *
     * @param aids aids参数，需要以TLV格式排序。TLV间不使用分隔符
     * @return -33 :未进行初始化
     * -2  :aids参数为null
     * 0  ：导入成功
     */
    public int addAids(String[] aids) {
        // Converts each TLV string with AidParamConvert and adds it in order; the loop stops at
        // the first non-zero kernel code and returns it, leaving earlier AIDs in place. An empty
        // array never enters the loop and returns -1.
        Log.d("EmvL2", "addAids(String[] aids)");
        if (aids != null) {
            Log.d("EmvL2", "aids.length:" + aids.length + "  aids:" + Arrays.toString(aids));
        }
        // 判断是否已经初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        if (aids == null)
            return -2;

        int result = -1;
        for (int i = 0; i < aids.length; i++) {
            Log.i("EmvL2", "" + i);
            AidParamConvert aidParamConvert = new AidParamConvert(aids[i]);
            EmvAid emvAid = aidParamConvert.getData();
            // Logs the terminal risk management data (tag 9F1D) of each converted AID.
            Log.d("test", String.format("9F1D =========>%s", emvAid.getTermRiskManager() == null ? "null" : Util.BytesToString(emvAid.getTermRiskManager())));
            result = getEmvApi().addAid(emvAid);
            if (result != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * 导入Aids参数
     *
     * @param aids aids参数，需要以TLV格式排序
     * @param type AID支持类型标签
     * @return -33 :未进行初始化
     * -2  :aids参数为null
     * 0  ：导入成功
     */
    public int addAids(String[] aids, int type) {
        // Same loop as addAids(String[]) but registers each AID under the given type through
        // addAidByType; an empty array also returns -1.
        Log.d("EmvL2", "addAids(String[] aids, int type)");
        if (aids != null) {
            Log.d("EmvL2", "aids.length:" + aids.length + "  aids:" + Arrays.toString(aids));
        }
        // 判断是否已经初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        if (aids == null)
            return -2;

        int result = -1;
        for (int i = 0; i < aids.length; i++) {
            Log.i("EmvL2", "" + i);
            AidParamConvert aidParamConvert = new AidParamConvert(aids[i]);
            EmvAid emvAid = aidParamConvert.getData();
            result = getEmvApi().addAidByType(emvAid, type);
            if (result != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * 导入Aids参数
     *
     * @param aids EmvAid类
     * @return -33 :未进行初始化
     * -2  :aids参数为null
     * 0  ：导入成功
     */
    public int addAids(EmvAid[] aids) {
        // Adds ready-built EmvAid objects in order and stops at the first non-zero code; an empty
        // array returns -1.
        Log.d("EmvL2", "addAids(EmvAid[] aids)");
        // 判断是否已经初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        if (aids == null)
            return -2;

        int result = -1;
        for (int i = 0; i < aids.length; i++) {
            result = getEmvApi().addAid(aids[i]);
            if (result != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * 导入Aid参数
     *
     * @param aid EmvAid类
     * @return -33 :未进行初始化
     * -2  :aids参数为null
     * 0  ：导入成功
     */
    public int addAid(EmvAid aid) {
        // Single-AID form; null returns -2 and anything else returns the kernel's code.
        Log.d("EmvL2", "addAid(EmvAid aid)");
        // 判断是否已经初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        if (aid == null)
            return -2;

        return getEmvApi().addAid(aid);
    }

    /**
     * 导入公钥参数
     *
     * @param capks 以16进制string组织的公钥数组
     * @return -33 :未进行初始化
     * -2  :参数为null
     * 0  ：导入成功
     */
    public int addCapks(String[] capks) {
        // Each trimmed hex string goes through CapkConvert; an entry that fails to convert leaves
        // result unchanged. For example, failing on the first entry keeps -1 and ends the loop,
        // while failing after a successful entry keeps 0 and the loop moves on to the next key.
        Log.d("EmvL2", "addCapks(String[] capks)");
        if (capks != null) {
            Log.d("EmvL2", "capks.length:" + capks.length + "  aids:" + Arrays.toString(capks));
        }
        // 判断是否已经初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        if (capks == null)
            return -2;

        int result = -1;
        for (int i = 0; i < capks.length; i++) {
            // 把公钥转换成EmvCapk
            CapkConvert capkConvert = new CapkConvert(capks[i].trim());
            EmvCapk emvCapk = capkConvert.getCapk();// 取出转换后的EmvCapk
            // 判断是否解析成功
            if (null != emvCapk) {
                //获取EmvCapk的RsaKey对象
                EmvRsaPubkey rsaPub = emvCapk.getRsaKey();

                if (rsaPub != null) Log.d("EmvL2", "EmvCapk :Rid:" + Util.BytesToString(emvCapk.getRid()) + " index:" + Integer.toHexString(emvCapk.getIndex() & 0xff) + " pubkey exp:" + Util.BytesToString(rsaPub.getPubkeyExp()) + " pubkey modlus:" + Util.BytesToString(rsaPub.getPubkeyModulus()));
                // The RSA public key stored in the converted CAPK is passed alongside it.
                result = getEmvApi().addCapk(emvCapk, emvCapk.getRsaKey());
            }
            if (result != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * 导入公钥参数
     *
     * @param capks EmvCapk 类
     * @return -33 :未进行初始化
     * -2  :参数为null
     * 0  ：导入成功
     */
    public int addCapks(EmvCapk[] capks) {
        // Adds ready-built CAPKs with their own RSA keys in order, stopping at the first non-zero
        // code; an empty array returns -1.
        Log.d("EmvL2", "addCapks(EmvCapk[] capks)");
        // 判断是否已经初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        if (capks == null)
            return -2;

        int result = -1;
        for (int i = 0; i < capks.length; i++) {
            result = getEmvApi().addCapk(capks[i], capks[i].getRsaKey());
            if (result != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * 导入公钥参数
     *
     * @param captk EmvCapk 类
     * @return -33 :未进行初始化
     * -2  :参数为null
     * 0  ：导入成功
     */
    public int addCapk(EmvCapk captk) {
        // Single-CAPK form; null returns -2, anything else the kernel's code.
        Log.d("EmvL2", "addCapk(EmvCapk capk)");
        // 判断是否已经初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        if (captk == null)
            return -2;

        return getEmvApi().addCapk(captk, captk.getRsaKey());
    }

    /**
     * 获取EmvApi
     *
     * @return EmvApi
     */
    public EmvApi getEmvApi() {
        // Returns the shared static kernel object, null only before getInstance has run.
        return mEmvApi;
    }

    /**
     * Clears all CA public keys from the kernel; -33 before initialisation.
     */
    public int clearCapks() {
        Log.d("EmvL2", "clearCapks()");
        // 判断是否已经初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        return mEmvApi.clearCapk();
    }

    /**
     * 设置Rupay Service Based配置，同时将终端配置设为Service Based
     *
     * @return -33 :未进行初始化
     * -2  :参数为null
     */
    public int setRupayServiceConfig(RupayServiceConfig rupayServiceConfig) {
        // 判断是否已经初始化
        if (!init) {
            // Reads the terminal configuration (or starts from a new one when the kernel returns
            // null), sets its service-based flag to 1 and writes it back before passing the RuPay
            // settings, so the flag is stored even if the final kernel call fails.
            return ERROR_UNINITIALIZED;
        }
        if (rupayServiceConfig == null)
            return -2;

        EmvTermConfig termConfig = getTermConfig();
        if (termConfig == null) {
            termConfig = new EmvTermConfig();
        }
        termConfig.setRupayIsServiceBased((byte) 1);
        setTermConfig(termConfig);
        Log.d("Emvl2", "rupayIsServiceBased set 1");
        return mEmvApi.setRupayServiceConfig(rupayServiceConfig, rupayServiceConfig.getPrMacqNonLegacies());
    }

    /**
     * Returns null before initialisation, otherwise the kernel's current RuPay service settings.
     */
    public RupayServiceConfig getRupayServiceConfig() {
        // 判断是否已经初始化
        if (!init) {
            return null;
        }
        return mEmvApi.getRupayServiceConfig();
    }

    /**
     * 异步方式开始交易流程(在交易线程中执行)
     */
    public void startProcess(EmvStartProcessParam processParam, AsyncEmvCallback asyncEmvCallback) {
        // Before initialisation -33 is reported at once on the calling thread. Otherwise the
        // adapter is installed into the kernel, the parameters are stored and a new
        // EmvProcessThread runs the transaction, so this method returns immediately.
        Log.d("EmvL2", "startProcess async");
        if (!init) {
            asyncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }
        mAsyncEmvCallback = asyncEmvCallback;
        mInserAsyncEmvCallback = new InserAsyncEmvCallback(asyncEmvCallback);
        getEmvApi().setCallback(mInserAsyncEmvCallback);
        if (mProcessThread != null) {
            Log.d("EmvL2", "reset process success 1");
            mProcessThread = null;
        }
        this.processParam = processParam;
        // A null processParam throws NullPointerException here, before any thread is started.
        mIsSupportEC = processParam.mIsSupportEC;
        mProcessThread = new EmvProcessThread();
        mProcessThread.start();
        Log.d("EmvL2", "start process thread 1");
    }

    /**
     * 同步方式开始交易流程(在调用线程中执行)
     */
    public void startProcess(EmvStartProcessParam processParam, SyncEmvCallback syncEmvCallback) {
        // Runs the whole transaction on the calling thread and returns only after the final
        // processResult call. A null callback ends in a RuntimeException, including when init is
        // false.
        Log.d("EmvL2", "startProcess sync");
        if (!init && syncEmvCallback != null) {
            syncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }
        mSyncEmvCallback = syncEmvCallback;
        mInserSyncEmvCallback = new InserSyncEmvCallback();
        getEmvApi().setCallback(mInserSyncEmvCallback);
        if (syncEmvCallback == null) {
            throw new RuntimeException(" SLEmvCallback 回调不能为空");
        }
        if (mProcessThread != null) {
            Log.d("EmvL2", "reset process success 2");
            mProcessThread = null;
        }
        this.processParam = processParam;
        mIsSupportEC = processParam.mIsSupportEC;
        // Blocks the caller through card processing, any interactive callbacks and, for result 3,
        // the online step.
        startProcess(SYNC_TYPE_SYNC);
        Log.d("EmvL2", "start process thread 2");
    }

    /**
     * Asks the kernel to reset its transaction state; there is no init check, only a null check on
     * the kernel object.
     */
    public void resetProcess() {
        Log.d("EmvL2", "resetProcess");
        if (mEmvApi != null) {
            mEmvApi.restProcess();
        }
    }

    /**
     * Outcome code and block that the test-mode PIN listener leaves for getPin to return after the
     * semaphore handshake.
     */
    private int offlinePinResult;
    private byte[] pinblock;
    /**
     * Shared between the test AID dialog and its return value; it persists across calls.
     */
    private int checkedItem = 0;
    /**
     * Written by issuerReference, by the synchronous panConfirm and by startPinInput when it
     * derives a card number.
     */
    private String mPan = null;
    /**
     * Fetched when the singleton is constructed and used by the test-mode DES callbacks.
     */
    private Ped ped = Ped.getInstance();

    /**
     * One permit shared by the test-mode getPin and aidSelect, which each acquire it twice so the
     * kernel thread waits for the UI outcome.
     */
    private Semaphore semaphore = new Semaphore(1);

    /**
     * 回调类
     *
     * @ClassName InserAsyncEmvCallback
     */
    private class InserAsyncEmvCallback extends EmvCallback {
        private final AsyncEmvCallback mAsyncEmvCallback;

        private InserAsyncEmvCallback(AsyncEmvCallback pAsyncEmvCallback) {
            mAsyncEmvCallback = pAsyncEmvCallback;
        }

        @Override
        public EmvCallbackGetPinResult getPin(final int type, final int payIndex) {
            Log.d("EmvL2", "getPin type =" + type);
            getPinTag = -1;
            getPinResult = null;
            getPinDone = false;

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mAsyncEmvCallback.getPin(type, payIndex, new GetPinHandler() {
                        @Override
                        public void onGetPin(int ret, byte[] pin) {
                            getPinTag = ret;
                            getPinResult = pin;
                            getPinDone = true;
                            notifyObject();
                        }
                    });
                }
            });
            lockObject();
            return new EmvCallbackGetPinResult(getPinTag, getPinResult);
        }

        @Override
        public int certConfirm(final byte[] type, final byte[] certNum) {
            Log.d("EmvL2", "certConfirm");
            certConfirmSelect = -1;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mAsyncEmvCallback.certConfirm(type, certNum, new CertConfirmHandler() {
                        @Override
                        public void onCertConfirm(int select) {
                            certConfirmSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);
            lockObject(TIME_OUT);
            return certConfirmSelect;
        }

        @Override
        public int aidSelect(final EmvAidCandidate[] aids) {
            Log.d("EmvL2", "aidSelect");
            aidSelect = -1;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mAsyncEmvCallback.aidSelect(aids, new AidSelectHandler() {
                        @Override
                        public void onAidSelect(int select) {
                            Log.d("EmvL2", "onAidSelect--select index:" + select);
                            aidSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);
            lockObject(TIME_OUT);
            return aidSelect;
        }

        @Override
        public int panConfirm(byte[] pan) {
            Log.d("EmvL2", "panConfirm");
            panConfirmSelect = -1;

            // 从二磁道等效数据(57)中取卡号
            byte[] ddd = mEmvApi.getKernelData(new int[]{0x57, 0x00}, 1024);
            // Treats the kernel reply as a single TLV with a one-byte tag and one-byte length.
            byte[] data = getTlvValue(ddd);
            String s = StringUtil.byte2HexStr(data);

            Log.d("EmvL2", "57 length = " + s.length());

            int separator = s.indexOf("D");
            if (separator >= 0) {
                s = s.substring(0, separator);
            }
            Log.d("EmvL2", "57 card number length = " + s.length());

            final byte[] finalPan = s.getBytes();
            Log.d("EmvL2", "finalPan length =" + finalPan.length);

            // Posted with a 200 ms delay, longer than the 100 ms used by the other callbacks;
            // answer -1 stands when nothing arrives in time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.panConfirm(finalPan, new PanConfirmHandler() {
                        @Override
                        public void onPanConfirm(int select) {
                            panConfirmSelect = select;
                            Log.d("EmvL2", "onPanConfirm: " + select);
                            notifyObject();
                        }
                    });
                }
            }, 200);
            lockObject(TIME_OUT);
            return panConfirmSelect;
        }

        /**
         * Keeps the reference bytes as text in mPan, then waits for the app's choice, -1 if none
         * arrives within TIME_OUT.
         */
        public int issuerReference(final byte[] refUrl) {
            Log.d("EmvL2", "issuerReference");
            issuerReferenceSelect = -1;
            mPan = new String(refUrl);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.issuerReference(refUrl, new IssuerReferenceHandler() {
                        @Override
                        public void onIssuerReference(int select) {
                            issuerReferenceSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);

            lockObject(TIME_OUT);

            return issuerReferenceSelect;
        }

        /**
         * The app's account type choice is returned, or -1 after TIME_OUT.
         */
        public int accountTypeSelect() {
            Log.d("EmvL2", "accountTypeSelect");
            accountTypeSelect = -1;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.accountTypeSelect(new AccountTypeSelectHandler() {
                        @Override
                        public void onAccountType(int select) {
                            accountTypeSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);

            lockObject(TIME_OUT);
            return accountTypeSelect;
        }

        /**
         * Title, content, key flag and timeout are passed through unchanged; the kernel waits on
         * TIME_OUT, not on the timeout argument, and gets -1 if the app does not answer.
         */
        public int lcdMsg(final byte[] title, final byte[] content, final boolean inputKey, final int timeout) {
            Log.d("EmvL2", "lcdMsg");
            lcdMsgSelect = -1;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.lcdMsg(title, content, inputKey, timeout, new LcdMsgHandler() {
                        @Override
                        public void onLcdMsg(int select) {
                            lcdMsgSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);

            lockObject(TIME_OUT);
            return lcdMsgSelect;
        }

        /**
         * Both outputs are reset first, so a timeout yields amount 0 with flag -1 in the returned
         * risk result.
         */
        public EmvRiskManageResult termRiskManage(final byte[] pan, final int panLen) {
            Log.d("EmvL2", "termRiskManage panSn =" + panLen);
            termRiskManagerAmount = 0;
            termRiskManagerInBlack = -1;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mAsyncEmvCallback.termRiskManager(pan, panLen, new TermRiskManageHandler() {
                        @Override
                        public void onTermRiskManager(long amount, int ret) {
                            termRiskManagerAmount = amount;
                            termRiskManagerInBlack = ret;
                            notifyObject();
                        }
                    });
                }
            }, 100);
            lockObject(TIME_OUT);

            return new EmvRiskManageResult(termRiskManagerAmount, termRiskManagerInBlack);
        }

        /**
         * The app is always asked and waited for; only afterwards does the EC support flag decide
         * whether its answer or 0 goes back to the kernel.
         */
        public int confirmEC() {
            Log.d("EmvL2", "confirmEC ");
            confirmSelect = -1;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.confirmEC(new ConfirmEcHandler() {
                        @Override
                        public void onConfirmEc(int select) {
                            confirmSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);

            lockObject(TIME_OUT);

            // 交易参数不支持EC时返回0，否则返回用户的选择
            if (!mIsSupportEC) {
                return 0;
            }

            return confirmSelect;
        }

        /**
         * Returns 0 without doing anything.
         */
        public int deleteOfflineFailRec(byte[] filed55) {
            return 0;
        }
    }

    /**
     * Handler interfaces through which asynchronous app code answers a kernel request; each
     * implementation in the adapter stores the value and wakes the waiting kernel thread.
     */
    public interface ConfirmEcHandler {
        void onConfirmEc(int select);
    }

    public interface LcdMsgHandler {
        void onLcdMsg(int select);
    }

    public interface CertConfirmHandler {
        void onCertConfirm(int select);
    }

    public interface AccountTypeSelectHandler {
        void onAccountType(int select);
    }

    /**
     * 异步回调PIN处理接口 getPin
     *
     * @ClassName GetPinHandler
     */
    public interface GetPinHandler {
        /**
         * state becomes the result code and pin the data that getPin hands to the kernel; calling
         * onGetPin is one of the only two ways (close() being the other) to release a waiting
         * getPin.
         */
        void onGetPin(int state, byte[] pin);
    }

    /**
     * 回调接口issuerReference
     *
     * @ClassName IssuerReferenceHandler
     */
    public interface IssuerReferenceHandler {
        void onIssuerReference(int result);
    }

    /**
     * 回调接口 termRiskManager
     *
     * @ClassName TermRiskManageHandler
     */
    public interface TermRiskManageHandler {
        void onTermRiskManager(long termRiskManagerAmount, int termRiskManagerInBlack);
    }

    /**
     * 回调接口aidSelect
     *
     * @ClassName AidSelectHandler
     */
    public interface AidSelectHandler {
        void onAidSelect(int select);
    }

    public interface PanConfirmHandler {
        void onPanConfirm(int ret);
    }

    /**
     * Kernel callbacks for synchronous mode: each call is forwarded directly to mSyncEmvCallback
     * on the kernel thread, so the app's answer is returned without any handler or lock, and a
     * slow answer delays the transaction.
     */
    private class InserSyncEmvCallback extends EmvCallback {
        @Override
        public EmvCallbackGetPinResult getPin(int type, int payIndex) {
            return mSyncEmvCallback.getPin(type, payIndex);
        }

        @Override
        public int certConfirm(byte[] type, byte[] certNum) {
            return mSyncEmvCallback.certConfirm(type, certNum);
        }

        @Override
        public int aidSelect(EmvAidCandidate[] aids) {
            return mSyncEmvCallback.aidSelect(aids);

        }

        @Override
        public int panConfirm(byte[] pan) {
            // Keeps the kernel-supplied PAN as text before asking the app to confirm it.
            mPan = new String(pan);
            return mSyncEmvCallback.panCofirm(pan);
        }

        public int issuerReference(byte[] refUrl) {
            return mSyncEmvCallback.issuerReference(refUrl);
        }

        public int accountTypeSelect() {
            return mSyncEmvCallback.accountTypeSelect();
        }

        public int lcdMsg(byte[] title, byte[] content, boolean inputKey, int timeout) {
            return mSyncEmvCallback.lcdMsg(title, content, inputKey, timeout);
        }

        public EmvRiskManageResult termRiskManage(byte[] pan, int panLen) {
            return mSyncEmvCallback.termRiskManager(pan, panLen);
        }

        public int confirmEC() {
            return mSyncEmvCallback.confirmEC();
        }

        public int deleteOfflineFailRec(byte[] data) {
            // Returns 0 without forwarding to the app callback.
            return 0;
        }
    }

    /**
     * 获取终端配置参数(EmvTermConfig)
     *
     * @return EmvTermConfig
     */
    public EmvTermConfig getTermConfig() {
        // Null before initialisation, otherwise the kernel's current configuration object.
        Log.d("EmvL2", "getTermConfig()");
        // 判断是否已经初始化
        if (!init) {
            return null;
        }
        return mEmvApi.getTermConfig();
    }

    /**
     * 设置终端配置参数(EmvTermConfig)
     *
     * @param paras EmvTermConfig
     */
    public void setTermConfig(EmvTermConfig paras) {
        // Ignored without any return code before initialisation.
        Log.d("EmvL2", "setTermConfig");
        if (!init) {
            return;
        }
        mEmvApi.setTermConfig(paras);
    }

    public int resetTermConfig() {
        // Restores the kernel's default terminal configuration; there is no init check.
        return mEmvApi.resetTermConfig();
    }


    /**
     * Worker used by the asynchronous startProcess; a new instance is created for each
     * transaction.
     */
    private class EmvProcessThread extends Thread {
        @Override
        public void run() {
            super.run();
            Log.d("EmvL2", "run in emv process thread");
            startProcess(SYNC_TYPE_ASYNC);
        }
    }

    /**
     * Synchronized on the instance, so two transactions started through this method do not run the
     * kernel at the same time. In sync mode result 3 means online processing: the app's
     * onOnlineProc result 0 becomes the ASCII bytes "00", anything else "FF", which go with its
     * field 55 to onlineProcess, whose code is reported. In async mode every code, 3 included, is
     * reported unchanged.
     */
    private synchronized void startProcess(int type) {
        int retCode = 0;
        retCode = mEmvApi.startProcess(processParam);
        Log.i("", "startProcess ret =" + retCode);
        if (type == SYNC_TYPE_ASYNC) {
            if (mAsyncEmvCallback != null) {
                mAsyncEmvCallback.processResult(retCode);
            }
        } else if (type == SYNC_TYPE_SYNC) {
            if (mSyncEmvCallback != null) {
                // 3: 需要联机处理
                if (retCode == 3) {
                    EmvOnlineResult onlineResult = mSyncEmvCallback.onOnlineProc();
                    int result = onlineResult.getResultCode();
                    Log.d("EmvL2", "mSyncEmvCallback--intput onlineResult.getResultCode():" + result);
                    byte[] onlineResultCode = null;
                    if (result == 0) {
                        onlineResultCode = "00".getBytes();
                    } else {
                        onlineResultCode = "FF".getBytes();
                    }
                    int ret = getEmvApi().onlineProcess(onlineResultCode, onlineResult.getField55());
                    mSyncEmvCallback.processResult(ret);
                } else {
                    mSyncEmvCallback.processResult(retCode);
                }
            }
        }
    }

    /**
     * Single monitor shared by all asynchronous waits and wakeups.
     */
    private Object lock = new Object();

    /**
     * Loops on getPinDone so that a notify meant for another request or a spurious wakeup does not
     * end the PIN wait early; only onGetPin and close() set the flag.
     */
    private void lockObject() {
        synchronized (lock) {
            try {
                while (!getPinDone) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A single timed wait with no condition: it ends on a notify, on timeout (timeout*1000 ms) or
     * on a spurious wakeup, and callers rely on their slot still holding its default when no
     * answer came.
     */
    private void lockObject(int timeout) {
        synchronized (lock) {
            try {
                lock.wait(timeout * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes one waiter; the kernel thread is the only one that blocks on this monitor in the
     * adapter.
     */
    private void notifyObject() {
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Wakes every waiter; used by close to release whatever wait is in progress.
     */
    private void notifyObjectAll() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * 取单字节Tag的TLV数据中的值部分，长度不超过实际数据长度
     */
    private static byte[] getTlvValue(byte[] tlv) {
        if (tlv == null || tlv.length < 2) {
            return new byte[0];
        }
        int len = Math.min(tlv[1] & 0xff, tlv.length - 2);
        return Arrays.copyOfRange(tlv, 2, 2 + len);
    }

    /**
     * @param dukptId             POS终端DUKPT加密密钥ID
     * @param dukptEncryptType    DUKPT加密数据类型
     * @param dukptAlgorithmModel DUKPT加密密钥算法类型
     * @param cbcInitVec          DUKPT算法为CBC模式时的IV值，其他模式传null
     */
    public void setDukptParam(byte dukptId,
                              byte dukptEncryptType,
                              byte dukptAlgorithmModel,
                              byte[] cbcInitVec) {
        mSecFlag = true; // 加密通道
        mDukptId = dukptId;
        mDukptEncryptType = dukptEncryptType;
        mDUkptAlgorithmModel = dukptAlgorithmModel;
        mCBCInitVec = cbcInitVec;
    }

    /**
     * 启动PIN输入，param中未指定pan时从内核数据(5A或57)中取卡号
     */
    public void startPinInput(Context context, int keyId, Bundle param, final OperationPinListener listener)
            throws SDKException {
        // Wraps the caller's listener so a confirmed PIN block is also stored in the kernel
        // through setCoreData(1, data) before the caller sees it; the other events pass straight
        // through.
        OperationPinListener pinListener = new OperationPinListener() {
            @Override
            public void onInput(int len, int key) {
                listener.onInput(len, key);
            }

            @Override
            public void onConfirm(byte[] data, boolean isNonePin) {
                mEmvApi.setCoreData(1, data);
                listener.onConfirm(data, isNonePin);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode) {
                listener.onError(errorCode);
            }
        };
        // Only when the bundle has no pan: tag 5A is read first and tag 57 is the fallback,
        // cutting at 'F' for 5A and 'D' for 57. For example 5A hex "1234567890123456789F" gives
        // the 19-digit "1234567890123456789"; if the chosen separator is absent the whole hex
        // string is used.
        if (StringUtil.isEmpty(param.getString("pan"))) {
            String panRegx = "F";
            byte[] iccData = mEmvApi.getKernelData(new int[]{0x5A, 0x00}, 1024);
            if (iccData == null || iccData.length == 0) {
                iccData = mEmvApi.getKernelData(new int[]{0x57, 0x00}, 1024);
                panRegx = "D";
            }
            byte[] cardNO = getTlvValue(iccData);
            mPan = StringUtil.byte2HexStr(cardNO);
            if (mPan.contains("D") || mPan.contains("F")) {
                int separator = mPan.indexOf(panRegx);
                if (separator >= 0) {
                    mPan = mPan.substring(0, separator);
                }
            }
            Log.d("EmvL2", "card number length = " + mPan.length());
            // The derived number is written into the caller's bundle, so the same Bundle object
            // carries it afterwards.
            param.putString("pan", mPan);
        }
        Ped.getInstance().startPinInput(context, keyId, param, pinListener);
    }

    /**
     * 获取指定tag的Tlv数据组合<p>
     * 注：对于tlv没有解析出来的Tag数据也可通过此方法返回
     *
     * @param data tlv 通过TLV组织格式的byte数组（例： byte[] tlv = {(byte) 0x82, 0x00, (byte)0x9F, 0x1A, 0x00}）
     * @return 指定tag的Tlv数据([数据]没有0x00分隔符)
     */
    public byte[] getTLVData(byte[] data) {
        // Shortcut for getTag with type 1, so the DUKPT handling applies when it has been set up.
        Log.d("EmvL2", "getTLVData(byte[] tlv)");
        if (data != null) {
            Log.d("EmvL2", "tlv:" + StringUtil.byte2HexStr(data));
        }

        // 判断是否已经初始化
        if (!init) {
            return null;
        }
        return getTag(data, 1);
    }

    /**
     * Reads 9F6B straight from the kernel, never encrypted even after setDukptParam; a null reply
     * becomes the single byte 0xFF.
     */
    public byte[] getClear9F6B() {

        int[] selectContrl_9F6B = new int[2];
        selectContrl_9F6B[0] = 0x9f6b;
        selectContrl_9F6B[1] = 0x00;
        byte[] clear_9F6B = mEmvApi.getKernelData(selectContrl_9F6B, 1024);
        if (clear_9F6B == null) {
            clear_9F6B = new byte[]{(byte) 0xff};
        }
        return clear_9F6B;
    }

    /**
     * 获取指定Tag数据
     *
     * @param data tlv 通过TLV组织格式的byte数组（例： byte[] tlv = {(byte) 0x82, 0x00, (byte)0x9F, 0x1A, 0x00}）
     *             注：对于tlv没有解析出来的Tag数据也可通过此方法返回
     * @param type 取值类型：0=从卡片数据获取,1=获取当前内核数据(设置DUKPT参数后9F6B和57以密文返回)
     * @return 指定tag的Tlv数据([数据]没有0x00分隔符)
     */
    public byte[] getTag(byte[] data, int type) {
        if (data != null) {
            Log.d("EmvL2", "tag:" + StringUtil.byte2HexStr(data) + "  type:" + type);
        }
        // 判断是否已经初始化
        if (!init) {
            return null;
        }
        if (data == null) {
            return null;
        }
        List<Integer> tags = Tlv.getAllTag(data);
        byte[] result = null;
        if (type == 0) {
            for (int i = 0; i < tags.size(); i++) {
                byte[] tmp = mEmvApi.getDataFromIcc(tags.get(i));
                result = ByteUtil.append(result, tmp);
            }
        } else {
            if (mSecFlag) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int[] selectContrl = new int[2];
                for (int i = 0; i < tags.size(); i++) {
                    selectContrl[0] = tags.get(i);
                    byte[] dataByTag = mEmvApi.getKernelData(selectContrl, 1024);
                    // 9F6B和57补齐8字节后做DUKPT加密
                    if (selectContrl[0] == 40811 && dataByTag != null && dataByTag.length > 8) {
                        Dukpt.EncryptDataResult encDataRet = null;
                        if (dataByTag.length % 8 != 0) {
                            dataByTag[2] += 8 - dataByTag.length % 8;
                        }
                        String encryptData = HexDump.toHexString(dataByTag, 0, dataByTag.length);
                        if (dataByTag.length % 8 != 0) {
                            encryptData += "FFFFFFFFFFFFFFFFFFFF"
                                    .substring(0, (8 - dataByTag.length % 8) * 2);
                        }
                        Log.d("EmvL2", "getTag: encrypt data length=" + encryptData.length());
                        try {
                            encDataRet = Dukpt.getInstance().encryptData(mDukptId, mDukptEncryptType, mDUkptAlgorithmModel,
                                    encryptData, mCBCInitVec);
                        } catch (SDKException e) {
                            e.printStackTrace();
                        } catch (PINPADException e) {
                            e.printStackTrace();
                        }
                        if (encDataRet == null || encDataRet.getCiphertext() == null) {
                            // When encryption throws or yields no ciphertext the tag is left out
                            // of the output entirely.
                            continue;
                        }
                        // The encrypted result is rewrapped as a 9F6B TLV whose length is half the
                        // ciphertext hex length, for example 48 hex characters give length 0x18.
                        byte tN = (byte) (encDataRet.getCiphertext().length() / 2);
                        dataByTag = StringUtil.hexStr2Bytes("9F6B" + String.format("%02X", tN & 0xFF) + encDataRet.getCiphertext());
                    } else if (selectContrl[0] == 87 && dataByTag != null && dataByTag.length > 8) {
                        Dukpt.EncryptDataResult encDataRet = null;
                        if (dataByTag.length % 8 != 0) {
                            dataByTag[1] += 8 - dataByTag.length % 8;
                        }
                        String encryptData = HexDump.toHexString(dataByTag, 0, dataByTag.length);
                        if (dataByTag.length % 8 != 0) {
                            encryptData += "FFFFFFFFFFFFFFFFFFFF"
                                    .substring(0, (8 - dataByTag.length % 8) * 2);
                        }
                        Log.d("EmvL2", "getTag: encrypt data length=" + encryptData.length());
                        try {
                            encDataRet = Dukpt.getInstance().encryptData(mDukptId, mDukptEncryptType, mDUkptAlgorithmModel,
                                    encryptData, mCBCInitVec);
                        } catch (SDKException e) {
                            e.printStackTrace();
                        } catch (PINPADException e) {
                            e.printStackTrace();
                        }
                        if (encDataRet == null || encDataRet.getCiphertext() == null) {
                            continue;
                        }
                        byte tN = (byte) (encDataRet.getCiphertext().length() / 2);
                        dataByTag = StringUtil.hexStr2Bytes("57" + String.format("%02X", tN & 0xFF) + encDataRet.getCiphertext());
                    }

                    // Other tags pass through as read; null replies are skipped, and the output
                    // keeps the order of the requested tags.
                    if (dataByTag != null) {
                        try {
                            baos.write(dataByTag);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                result = baos.toByteArray();
            } else {
                // Without DUKPT every tag goes to the kernel in one call, and its reply is
                // returned as is.
                int[] selectContrl = new int[tags.size()];
                for (int i = 0; i < tags.size(); i++) {
                    selectContrl[i] = tags.get(i);
                }
                result = mEmvApi.getKernelData(selectContrl, 1024);
            }
        }
        return result;
    }

    /**
     * 设置TLV数据
     * 注：此方法用于特殊情况下使用，不建议使用
     *
     * @param tag tag eg:0x9F1A
     * @param val 对应tag的数据
     * @return -33：初始化未完成
     */
    public int setTLV(int tag, byte[] val) {
        // Writes one tag's value into the kernel; -33 before initialisation, otherwise the
        // kernel's code.
        Log.d("EmvL2", "setTLV(int tag, byte[] value)");
        if (val != null) {
            Log.d("EmvL2", "tag:" + tag + "  value:" + StringUtil.byte2HexStr(val));
        }
        // 判断是否已经初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        return mEmvApi.setKernelData(tag, val);
    }

    /**
     * Set debug flag for more data when running flow.
     *
     * @param flag debug flag
     */
    public void setDebugFlag(byte flag) {
        // Silently ignored before initialisation.
        if (init) {
            mEmvApi.setDebugFlag(flag);
        }
    }


    /**
     * 联机响应后的二次授权
     *
     * @param RespCode 联机响应码
     * @param Field55  联机返回的55域数据(16进制字符串)
     * @return 二次授权结果，未初始化时返回null
     * @throws Exception
     */
    public TwiceAuthorResult twiceAuthorization(String RespCode, String Field55) throws Exception {
        // Returns null before initialisation. An empty or null response code gives status "FF"
        // without calling the kernel; otherwise the code's characters are sent as bytes ("00"
        // becomes 0x30 0x30) with field 55 decoded from hex, or an empty array when null. Kernel
        // result 0 maps to status "00", any other to "FF", with the raw code kept and the TLV
        // always empty.
        Log.d("EmvL2", "twiceAuthorization(String respCode, String tlv)   respCode:" + RespCode + "  tlv:" + Field55);
        if (!init) {
            return null;
        }
        if (RespCode == null || RespCode.length() == 0) {
            return new TwiceAuthorResult("FF", "");
        }

        byte[] com55byte = new byte[0];
        if (Field55 != null) {
            com55byte = StringUtil.hexStr2Bytes(Field55);
        }
        int coTlv = getEmvApi().onlineProcess(RespCode.getBytes(), com55byte);
        String respCode = "FF";
        switch (coTlv) {
            case 0:
                respCode = "00";
                break;
            default:
                respCode = "FF";
                break;
        }

        TwiceAuthorResult twiceAuthorResult = new TwiceAuthorResult();
        twiceAuthorResult.setStatus(respCode);
        twiceAuthorResult.setTlv("");
        twiceAuthorResult.setResult(coTlv);
        return twiceAuthorResult;
    }

    public int getAidsNum(int type) {
        // Asks the kernel how many AIDs are stored for the given type; there is no init check.
        return mEmvApi.getAidsNum(type);
    }

    public int getCapksNum() {
        // Number of CA public keys stored in the kernel; there is no init check.
        return mEmvApi.getCapksNum();
    }

    public void close() {
        // Sets getPinDone so a getPin waiting in lockObject() leaves its loop, then wakes all
        // waiters; timed callbacks woken this way return their current slot values, -1 when
        // unanswered.
        getPinDone = true;
        notifyObjectAll();
    }

    public int secondTapCard() {
        // Passes the kernel's second-tap result straight back to the caller.
        return mEmvApi.I80_EMV_SecondTap();
    }
}
