/*
 * Routes every request from the command layer to one of three transports through a lazily created
 * singleton: a bound service, a native-style transfer object, or a serial port. bindService must
 * run first, because it stores the application context that later transport setup is given. Each
 * public operation calls selectLibrary and then sends the same arguments to whichever transport
 * libraryType names, with the serial transport as the branch taken whenever no other type is
 * recorded. translate and translateForEcho are synchronized on the singleton, so those two never
 * run at the same time.
 */
package com.evretec.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evretec.aidl.command.TransferResult;
import com.evretec.command.transfer.CTransfer;
import com.evretec.command.transfer.SerialTransfer;
import com.evretec.command.transfer.ServiceTransfer;
import com.evretec.exception.SDKException;

import java.io.IOException;

public class AbsTransfer {

    private final String tag = "Transfer";

    private static final int LIBRARY_NONE = 0;
    private static final int LIBRARY_SERVICE = 1;
    private static final int LIBRARY_CTRANSFER = 2;

    private int libraryType = LIBRARY_NONE;
    private static volatile AbsTransfer instance = null;
    private final int initialState = 0;
    private Context context;

    public static final int MODE_NONE = 0;
    public static final int MODE_READ = 1;
    public static final int MODE_WRITE = 2;
    public static final int MODE_ECHO = 3;
    public static final int MODE_CONNECT = 4;
    public static final int MODE_RESET = 5;
    public static final int MODE_SYNC = 6;
    public static final int MODE_CLOSE = 7;

    private final int errorCode1 = -1;
    private final int errorCode2 = -2;
    private final int errorCode4 = -4;
    private final int errorCode5 = -5;
    private final int errorCode6 = -6;
    private final int errorCode7 = -7;
    private final int errorCode8 = -8;
    private final int errorCode9 = -9;
    private final int errorCode10 = -10;

    private AbsTransfer() {
    }

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static AbsTransfer getInstance() {
        if (null == instance) {
            synchronized (AbsTransfer.class) {
                if (null == instance) {
                    instance = new AbsTransfer();
                }
            }
        }
        return instance;
    }

    public Context getmContext() {
        return context;
    }

    /**
     * Keeping the application context rather than the caller's context stops the long-lived
     * singleton from holding a shorter-lived one such as an Activity.
     */
    public void bindService(Context context) {
        this.context = context.getApplicationContext();
        ServiceTransfer.getInstance().bind(this.context);
    }

    // Picks the transport; the serial fallback leaves the selection unset
    private void selectLibrary() {
        // Once the service or CTransfer type is recorded it never changes; because the serial
        // branch leaves the value at LIBRARY_NONE, each later call checks the service's
        // availability again and can still move to it.
        if (libraryType == LIBRARY_NONE) {
            if (ServiceTransfer.getInstance().isAvailable()) {
                libraryType = LIBRARY_SERVICE;
            } else if (CTransfer.getInstance() != null && CTransfer.getInstance().isSupport()) {
                libraryType = LIBRARY_CTRANSFER;
                // CTransfer receives the context stored by bindService, so it is null here if
                // bindService was never called.
                CTransfer.getInstance().setContext(this.context);
            } else {
                SerialTransfer.getInstance().bind(this.context);
            }
        }
    }

    public int getVersionCode(Context context, String packageName) {
        // -1 stays the result when the package is not installed, since NameNotFoundException is
        // only logged.
        int versionCode = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public synchronized TransferResult translate(byte[] reqData, byte[] respData, int timeOut, int transferMode) throws SDKException {
        selectLibrary();

        if (libraryType == LIBRARY_SERVICE) {
            return ServiceTransfer.getInstance().translate(reqData, respData, timeOut, transferMode);
        } else if (libraryType == LIBRARY_CTRANSFER) {
            return CTransfer.getInstance().translate(reqData, respData, timeOut, transferMode);
        } else {
            // Reached both when the serial fallback was chosen and when no library was recorded,
            // which on the serial path is every call.
            return SerialTransfer.getInstance().translate(reqData, respData, timeOut, transferMode);
        }
    }

    // 切换为定制波特率
    public void setCustomBaudrateModel() {
        selectLibrary();
        if (libraryType == LIBRARY_SERVICE) {
            ServiceTransfer.getInstance().setCustomBaudrateModel();
        } else if (libraryType == LIBRARY_CTRANSFER) {
            CTransfer.getInstance().setCustomBaudrateModel();
        } else {
            SerialTransfer.getInstance().setCustomBaudrateModel();
        }
    }

    // 切换为常规波特率
    public void setNormalBaudrateModel() {
        selectLibrary();
        if (libraryType == LIBRARY_SERVICE) {
            ServiceTransfer.getInstance().setNormalBaudrateModel();
        } else if (libraryType == LIBRARY_CTRANSFER) {
            CTransfer.getInstance().setNormalBaudrateModel();
        } else {
            SerialTransfer.getInstance().setNormalBaudrateModel();
        }
    }

    public boolean connect(int mode) {
        selectLibrary();
        if (libraryType == LIBRARY_SERVICE) {
            return ServiceTransfer.getInstance().connect(mode);
        } else if (libraryType == LIBRARY_CTRANSFER) {
            // The CTransfer path uses connectK21 rather than a method named connect.
            return CTransfer.getInstance().connectK21(mode);
        } else {
            return SerialTransfer.getInstance().connect(mode);
        }
    }

    /**
     * On the serial path an IOException is rethrown as an unchecked exception, so the caller can
     * tell that the write failed.
     */
    public void write(byte[] reqData) {
        selectLibrary();
        if (libraryType == LIBRARY_SERVICE) {
            ServiceTransfer.getInstance().write(reqData);
        } else if (libraryType == LIBRARY_CTRANSFER) {
            CTransfer.getInstance().write(reqData);
        } else {
            try {
                SerialTransfer.getInstance().write(reqData);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    public synchronized TransferResult translateForEcho(byte[] reqData, byte[] respData, int timeOut) throws SDKException {
        selectLibrary();

        if (libraryType == LIBRARY_SERVICE) {
            return ServiceTransfer.getInstance().translateForEcho(reqData, respData, timeOut);
        } else if (libraryType == LIBRARY_CTRANSFER) {
            return CTransfer.getInstance().translateForEcho(reqData, respData, timeOut);
        } else {
            // The serial transport has no echo-specific call, so this uses its three-argument
            // translate with no transfer mode.
            return SerialTransfer.getInstance().translate(reqData, respData, timeOut);
        }
    }

    public boolean getDeviceInfoForTestEcho() {
        // A null response buffer is passed on, leaving any buffer handling to the chosen
        // transport.
        byte[] respData = null;

        byte[] reqData = new byte[]{(byte) 0xF1, 0x01};

        try {
            // A 200 ms timeout keeps this probe short compared with the 5000 ms default in
            // BaseCommand.
            TransferResult transferResult = translateForEcho(reqData, respData, 200);
            // Only an execute id of 0 counts as success; any thrown exception, including
            // SDKException, is logged and the method returns false.
            if (transferResult.getExecuteId() == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
