/*
 * Wraps the "sunsdk" system service in a process-wide singleton that forwards commands, raw reads
 * and writes, baud-rate settings and firmware logging to its SP command service. bindService must
 * run first: it stores the application context and sets isSupport only when both the manager and
 * its command service are obtained. Every operation then calls getCommandTransfer, which returns
 * null while isSupport is false and clears isSupport on a RemoteException. After such a failure,
 * calls throw the service-disconnected SDKException until bindService succeeds again. translate
 * and translateForEcho are synchronized and turn nonzero execute IDs into SDKException codes.
 */
package com.welbera.command;

import android.app.SunSDKManagers;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.util.Log;

import com.welbera.data.bean.RespResult;
import com.welbera.exception.SDKException;
import com.welbera.spcommandservice.command.CommandTransfer;
import com.welbera.spcommandservice.command.TransferResult;
import com.welbera.utils.StringUtil;

import java.util.List;

public class Transfer {
    public static final int BAUD_RATE_15 = 1500000;
    public static final int BAUD_RATE_115200 = 115200;
    /**
     * Same value as BAUD_RATE_15.
     */
    public static final int BAUD_RATE_DEFAULT = 1500000;
    private final String TAG = "Transfer";
    private Context mContext = null;
    /**
     * Execute IDs from the service's TransferResult. The translate methods map -1, -2, -4, -5, -6
     * and -7 to specific SDKException codes, and any other nonzero ID, including -8, -9 and -10,
     * to COMMUNICATE_ERROR_OTHER.
     */
    private final int EXECUTE_ID_SUCCESS = 0;
    private final int EXECUTE_ID_CMD_ERROR = -1;
    private final int EXECUTE_ID_LRC_ERROR = -2;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR = -4;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR = -5;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT = -6;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR = -7;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_OTHER_ERROR = -8;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_LOST_DATA = -9;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_LOGIN_FAIL = -10;

    /**
     * Passed unchanged to the command service as the transType argument of translate.
     */
    public static final int TRANS_TYPE_SEND_READ = 0;
    public static final int TRANS_TYPE_ONLY_SEND = 1;
    public static final int TRANS_TYPE_ONLY_READ = 2;
    public static final int TRANS_TYPE_SEND_READ_NOT_LOGIN = 3;
    public static final int TRANS_TYPE_ONLY_SEND_NOT_LOGIN = 4;
    public static final int TRANS_TYPE_ONLY_READ_NOT_LOGIN = 5;

    public static final int TRANS_TYPE_ONLY_SEND_2F_NOT_LOGIN = 6;
    public static final int TRANS_TYPE_ONLY_READ_2F_NOT_LOGIN = 7;


    private SunSDKManagers sunSDKManagers;
    private boolean isSupport = false;
    private static final String SERVICE_NAME = "sunsdk";

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile Transfer self = null;

    private Transfer() {
    }

    public static Transfer getInstance() {
        if (self == null) {
            synchronized (Transfer.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (self == null) {
                    self = new Transfer();
                }
            }
        }
        return self;
    }

    public Context getContext() {
        return this.mContext;
    }

    public boolean isSupport() {
        return this.isSupport;
    }

    /**
     * A null context, a missing manager or a null command service each leave isSupport false; a
     * non-null command service sets it true. An exception on the way is only printed, which leaves
     * isSupport as it was before the call.
     */
    public void bindService(Context context) {
        try {
            if (context == null) {
                this.isSupport = false;
                Log.d(TAG, "bindService: context is null.");
            } else {
                // Keeping the application context means the long-lived singleton does not keep the
                // caller's context, such as an activity, alive.
                this.mContext = context.getApplicationContext();

                Log.d(TAG, "bindService: get SunSdkManagerService now...");
                sunSDKManagers = (SunSDKManagers) context.getSystemService(SERVICE_NAME);

                if (sunSDKManagers == null) {
                    this.isSupport = false;
                    Log.d(TAG, "bindService: get SunSdkManagerService failed.");
                } else {
                    if (sunSDKManagers.getSPCommandService() == null) {
                        this.isSupport = false;
                        Log.d(TAG, "bindService: get SPCommandService failed.");
                    } else {
                        this.isSupport = true;
                        Log.d(TAG, "bindService: get SPCommandService successfully !");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero matches or more than one match give null. Exactly one match gives a copy of the intent
     * with that service's package and class set as its component.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfos == null || resolveInfos.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfos.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /**
     * Returns -1 when the package is not found, after printing the NameNotFoundException.
     */
    public int getVersionCode(Context context, String packageName) {
        int versionCode = -1;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * A zero execute ID yields a RespResult that copies the execute ID, params, response command
     * and response code. Example: execute ID -6 throws an SDKException with
     * COMMUNICATE_ERROR_TIMEOUT[0], and -9 throws one with COMMUNICATE_ERROR_OTHER[0].
     */
    public synchronized RespResult translate(byte[] command, byte[] params, int timeout, int transType) throws SDKException {
        Log.d(TAG, "translate: timeout = " + timeout + ", type = " + transType);
        if (command != null) {
            Log.d(TAG, "translate: cmd = " + StringUtil.bytesToHexString(command));
        } else {
            Log.d(TAG, "translate: cmd is null.");
        }
        if (params != null) {
            Log.d(TAG, "translate: params = " + StringUtil.bytesToHexString(params));
        } else {
            Log.d(TAG, "translate: params is null.");
        }

        // This check sits outside the try block. An unavailable service, like a mapped execute ID
        // below, reaches the caller as an SDKException.
        if (this.getCommandTransfer() == null) {
            Log.d(TAG, "translate: 3A SP Command service disconnected, isSupport = " + this.isSupport);
            throw new SDKException(SDKException.COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED[0]);
        }
        try {
            TransferResult transferResult = null;
            Log.d(TAG, "translate: begin translate...");
            // The service is fetched again here. If it now yields null, or the remote call fails,
            // the exception lands in the generic catch below and comes back as a result instead of
            // being thrown.
            transferResult = getCommandTransfer().translate(command, params, timeout, transType);
            Log.d(TAG, "translate: finish translate, Response code = " + transferResult.getRespCode());
            if (transferResult.getExecuteId() != 0) {
                String error = SDKException.COMMUNICATE_ERROR_OTHER[0];
                switch (transferResult.getExecuteId()) {
                    case EXECUTE_ID_CMD_ERROR:
                        error = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR:
                        error = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR:
                        error = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR:
                        error = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT:
                        error = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
                        break;
                    case EXECUTE_ID_LRC_ERROR:
                        error = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
                        break;
                    default:
                        break;
                }

                Log.d(TAG, "translate: error is " + error);
                throw new SDKException(error);
            } else {
                RespResult result = new RespResult();
                result.setExecuteId(transferResult.getExecuteId());
                result.setParams(transferResult.getParams());
                result.setRespCmd(transferResult.getRespCmd());
                result.setRespCode(transferResult.getRespCode());

                if (transferResult.getParams() != null) {
                    Log.d(TAG, "translate: finish translate, Response params = " + StringUtil.bytesToHexString(transferResult.getParams()));
                } else {
                    Log.d(TAG, "translate: finish translate, Response params is empty.");
                }
                Log.d(TAG, "translate: return success.");
                return result;
            }
        } catch (SDKException e) {
            // Rethrown ahead of the generic catch, so the mapped execute-ID error reaches the
            // caller instead of being turned into a result.
            throw e;
        } catch (Exception e) {
            Log.d(TAG, "translate: Exception occurs, " + e.getMessage());
            e.printStackTrace();
            Log.d(TAG, "translate: 37 Other communication exception, isSupport = " + this.isSupport);
            // Failures other than SDKException come back as an ordinary RespResult whose response
            // code is COMMUNICATE_ERROR_OTHER[0], so callers must check the code as well as catch
            // exceptions.
            return new RespResult().setRespCode(SDKException.COMMUNICATE_ERROR_OTHER[0]);
        }
    }

    /**
     * Only a missing service throws; a RemoteException is printed and the caller sees no failure.
     * setNormalBaudrateModel behaves the same way.
     */
    public void setCustomBaudrateModel() throws SDKException {
        if (this.getCommandTransfer() == null) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED[0]);
        } else {
            try {
                getCommandTransfer().setCustomBaudrateModel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Services reporting API version 1 or lower are not asked, and the method returns true. Newer
     * services return their own answer, and a RemoteException returns false.
     */
    public boolean printLogWithFirmware(boolean enable) throws SDKException {
        Log.d(TAG, "printLogWithFirmware: enable = " + enable);
        if (this.getCommandTransfer() == null) {
            Log.d(TAG, "printLogWithFirmware: exit with Failed, no command service bind.");
            throw new SDKException(SDKException.COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED[0]);
        } else {
            try {
                if (getCommandTransfer().getApiVersion() <= 1) {
                    Log.d(TAG, "printLogWithFirmware: low version service, exit with success.");
                    return true;
                } else {
                    boolean ret = getCommandTransfer().printLogWithFirmware(enable);
                    Log.d(TAG, "printLogWithFirmware: high version service, exit with result = " + ret);
                    return ret;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d(TAG, "printLogWithFirmware: exit with Failed.");
                return false;
            }
        }
    }

    public void setNormalBaudrateModel() throws SDKException {
        if (this.getCommandTransfer() == null) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED[0]);
        } else {
            try {
                getCommandTransfer().setNormalBaudrateModel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the service's connectSP result, or false after printing a RemoteException; only a
     * missing service throws.
     */
    public boolean connect(int baudrate) throws SDKException {
        if (this.getCommandTransfer() == null) {
            Log.d(TAG, "connect failed, SP Command service disconnected");
            throw new SDKException(SDKException.COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED[0]);
        }
        try {
            return getCommandTransfer().connectSP(baudrate);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    //写设备数据
    public void write(byte[] bytes) throws SDKException {
        // Unlike the baud-rate methods, this turns a RemoteException into an SDKException with
        // COMMUNICATE_ERROR_OTHER[0]; writeSpData and read do the same.
        if (this.getCommandTransfer() == null) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED[0]);
        } else {
            try {
                getCommandTransfer().write(bytes);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER[0]);
            }
        }
    }

    //写终端数据
    public void writeSpData(byte[] bytes, boolean flag) throws SDKException {
        if (this.getCommandTransfer() == null) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED[0]);
        } else {
            try {
                getCommandTransfer().writeSpData(bytes, flag);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER[0]);
            }
        }
    }

    /**
     * The buffer, current length and last time go to the service as given.
     */
    public void read(byte[] bytes, int currentLength, long lastTime) throws SDKException {
        if (this.getCommandTransfer() == null) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED[0]);
        } else {
            try {
                getCommandTransfer().read(bytes, currentLength, lastTime);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER[0]);
            }
        }
    }

    /**
     * Asks the manager on every call instead of caching the command service. A RemoteException
     * clears isSupport, so each later call returns null until bindService sets it again.
     */
    private CommandTransfer getCommandTransfer() {
        Log.d(TAG, "getCommandTransfer: isSupport = " + this.isSupport);
        if (!this.isSupport) {
            return null;
        }
        try {
            return sunSDKManagers.getSPCommandService();
        } catch (RemoteException e) {
            Log.d(TAG, "getCommandTransfer: exception occur, " + e.getMessage());
            this.isSupport = false;
            return null;
        }
    }

    /**
     * Uses the same execute-ID mapping as translate, without logging. Only RemoteException is
     * caught, and it makes the method return null, so callers must handle a null result; other
     * exceptions propagate.
     */
    public synchronized RespResult translateForEcho(byte[] command, byte[] params, int timeout) throws SDKException {
        if (this.getCommandTransfer() == null) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED[0]);
        }
        try {
            TransferResult transferResult = getCommandTransfer().translateForEcho(command, params, timeout);
            if (transferResult.getExecuteId() != 0) {
                String error = SDKException.COMMUNICATE_ERROR_OTHER[0];
                switch (transferResult.getExecuteId()) {
                    case EXECUTE_ID_CMD_ERROR:
                        error = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR:
                        error = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR:
                        error = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR:
                        error = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT:
                        error = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
                        break;
                    case EXECUTE_ID_LRC_ERROR:
                        error = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
                        break;
                    default:
                        break;
                }
                throw new SDKException(error);
            } else {
                RespResult result = new RespResult();
                result.setExecuteId(transferResult.getExecuteId());
                result.setParams(transferResult.getParams());
                result.setRespCmd(transferResult.getRespCmd());
                result.setRespCode(transferResult.getRespCode());
                return result;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Reached only after a RemoteException has been printed.
        return null;
    }
}
