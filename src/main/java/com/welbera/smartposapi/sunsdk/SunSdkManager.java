/*
 * Wraps the platform "sunsdk" system service for key and status bar states, the PC serial port,
 * boot images, SP control and OEM and Private versions. The constructor calls bindService, which
 * stores the application context, looks the service up and sets isSupport. Every public method
 * then asks getSunSDKManagerService, which returns the service only when that flag is true.
 * Otherwise methods fall back to -1, null or an empty string, or do nothing. Several calls also
 * require android.permission.WELBERA_PRIV_API on DeviceMaster's context. getInstance shares one
 * lazily built instance, though the public constructor still allows separate ones.
 */
package com.welbera.smartposapi.sunsdk;

import android.app.SunSDKManagers;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.welbera.exception.SDKException;
import com.welbera.smartposapi.DeviceMaster;

public class SunSdkManager {
    private static final String TAG = SunSdkManager.class.getSimpleName();

    /**
     * Application context from the constructor's argument. It stays null when that argument was
     * null, which getInstance takes as a cue to build a new instance.
     */
    private Context mContext = null;

    /**
     * True only once bindService obtained a non-null service. While it is false,
     * getSunSDKManagerService hides the service.
     */
    private boolean isSupport = false;

    /**
     * Service handle from getSystemService. It is read only through getSunSDKManagerService.
     */
    private SunSDKManagers sunSDKManagers = null;

    private static final String SERVICE_NAME = "sunsdk";

    /**
     * The only two speeds openPCSerialPort accepts. The default equals 115200.
     */
    public static final int BAUD_RATE_115200 = 115200;
    public static final int BAUD_RATE_9600 = 9600;
    public static final int BAUD_RATE_DEFAULT = BAUD_RATE_115200;

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built object.
     */
    private static volatile SunSdkManager self = null;


    // 构造函数，绑定系统服务
    public SunSdkManager(Context context) {
        // If the context is non-null but the service lookup fails, mContext is still set.
        // getInstance then keeps returning this unsupported instance and never retries the
        // binding.
        bindService(context);
    }

    // 获取单例实例的静态方法
    public static SunSdkManager getInstance(Context context) {
        // An instance made before a context was at hand (null) is made again with the next
        // context; otherwise the first call's context decides the instance's state.
        if (self == null || self.mContext == null) {
            // 使用 synchronized 防止多线程同时创建对象
            synchronized (SunSdkManager.class) {
                // Re-checked under the lock so that two threads that both saw no usable instance
                // build only one.
                if (self == null || self.mContext == null) {
                    self = new SunSdkManager(context);
                }
            }
        }
        return self;
    }

    /** 获取SunSDK版本
     * @return SunSDK版本，服务不可用时为null
     */
    public String getSunSDKApiVersion() throws Exception {
        // The accessor is called twice. Both calls return the same object, because isSupport and
        // sunSDKManagers are assigned only during construction.
        if (getSunSDKManagerService() != null) {
            return getSunSDKManagerService().getSunSDKApiVersion();
        }
        // null means the service is unavailable, not an empty version.
        return null;
    }

    /** 读取通用最近键的状态
     * @return <ul>
     *     <li>0: 有效</li>
     *     <li>1：无效</li>
     *     <li>-1：异常</li>
     *     </ul>
     */
    public int getKeyRecentState() throws Exception {
        if (getSunSDKManagerService() != null) {
            // The service's boolean maps to 0 for true and 1 for false, e.g. a disabled key gives
            // 1.
            return getSunSDKManagerService().getKeyRecentState() ? 0 : 1;
        }
        // -1 is reserved for an unavailable service, so callers can tell it apart from 0 and 1.
        return -1;
    }

    /** 设置通用最近键的状态
     * @param state <ul>
     *              <li>true: 有效</li>
     *              <li>false：无效</li>
     *              </ul>
     */
    public void setKeyRecentState(boolean state) throws Exception {
        // With no service the request is dropped without logging or any return value, so the
        // caller cannot tell it failed.
        if (getSunSDKManagerService() != null) {
            Log.d(TAG, "setKeyRecentState: " + state);
            getSunSDKManagerService().setKeyRecentState(state);
        }
    }

    /** 读取通用Home键的状态
     * @return <ul>
     *     <li>0: 有效</li>
     *     <li>1：无效</li>
     *     <li>-1：异常</li>
     *     </ul>
     */
    public int getKeyHomeState() throws Exception {
        if (getSunSDKManagerService() != null) {
            // Same 0/1/-1 mapping as getKeyRecentState.
            return getSunSDKManagerService().getKeyHomeState() ? 0 : 1;
        }
        return -1;
    }

    /** 设置通用Home键的状态
     * @param state <ul>
     *              <li>true: 有效</li>
     *              <li>false：无效</li>
     *              </ul>
     */
    public void setKeyHomeState(boolean state) throws Exception {
        if (getSunSDKManagerService() != null) {
            Log.d(TAG, "setKeyHomeState: " + state);
            getSunSDKManagerService().setKeyHomeState(state);
        }
    }

    /** 读取通用Power键的状态
     * @return <ul>
     *     <li>0: 有效</li>
     *     <li>1：无效</li>
     *     <li>-1：异常</li>
     *     </ul>
     */
    public int getKeyPowerState() throws Exception {
        if (getSunSDKManagerService() != null) {
            // Same 0/1/-1 mapping as getKeyRecentState.
            return getSunSDKManagerService().getKeyPowerState() ? 0 : 1;
        }
        return -1;
    }

    /** 设置通用Power键的状态
     * @param state <ul>
     *              <li>true: 有效</li>
     *              <li>false：无效</li>
     *              </ul>
     */
    public void setKeyPowerState(boolean state) throws Exception {
        if (getSunSDKManagerService() != null) {
            Log.d(TAG, "setKeyPowerState: " + state);
            getSunSDKManagerService().setKeyPowerState(state);
        }
    }

    /** 读取通用Back键的状态
     * @return <ul>
     *     <li>0: 有效</li>
     *     <li>1：无效</li>
     *     <li>-1：异常</li>
     *     </ul>
     */
    public int getKeyBackState() throws Exception {
        if (getSunSDKManagerService() != null) {
            // Same 0/1/-1 mapping as getKeyRecentState.
            return getSunSDKManagerService().getKeyBackState() ? 0 : 1;
        }
        return -1;
    }

    /** 设置通用Back键的状态
     * @param state <ul>
     *              <li>true: 有效</li>
     *              <li>false：无效</li>
     *              </ul>
     */
    public void setKeyBackState(boolean state) throws Exception {
        if (getSunSDKManagerService() != null) {
            Log.d(TAG, "setKeyBackState: " + state);
            getSunSDKManagerService().setKeyBackState(state);
        }
    }

    /** 读取状态栏状态
     * @return <ul>
     *     <li>0: 有效</li>
     *     <li>1：无效</li>
     *     <li>-1：异常</li>
     *     </ul>
     */
    public int getStatusBarState() throws Exception {
        if (getSunSDKManagerService() != null) {
            // Same 0/1/-1 mapping, here for the status bar being shown or hidden.
            return getSunSDKManagerService().getStatusbarState() ? 0 : 1;
        }
        return -1;
    }

    /** 设置状态栏状态
     * @param state <ul>
     *              <li>true: 显示</li>
     *              <li>false：不显示</li>
     *              </ul>
     */
    public void setStatusBarState(boolean state) throws Exception {
        // Like the key setters, this silently does nothing when the service is unavailable.
        if (getSunSDKManagerService() != null) {
            Log.d(TAG, "setStatusBarState: " + state);
            getSunSDKManagerService().setStatusbarState(state);
        }
    }

    /** 打开PC串口，波特率仅支持115200和9600
     * @return <ul>
     *     <li>-1：参数错误或服务不可用</li>
     *     <li>其他：服务返回值</li>
     *     </ul>
     */
    public int openPCSerialPort(int speed) throws Exception {
        // Any speed other than the two constants is rejected before the service is touched. For
        // example, 38400 logs the value and returns -1.
        if (speed != BAUD_RATE_115200 && speed != BAUD_RATE_9600) {
            Log.d(TAG, "openPCSerialPort: invalid param exception, speed = " + speed);
            return -1;
        }
        if (getSunSDKManagerService() != null) {
            // The service's result is passed through as-is.
            return getSunSDKManagerService().openPCSerialPort(speed);
        }
        return -1;
    }

    /** 关闭PC串口
     */
    public void closePCSerialPort() throws Exception {
        // Closing with no service is a silent no-op.
        if (getSunSDKManagerService() != null) {
            getSunSDKManagerService().closePCSerialPort();
        }
    }

    /**
     * 读取PC串口数据，非阻塞
     * @param buffer 数据缓冲区
     * @param readLen 读取长度
     * @param timeoutMillis 超时时间 单位毫秒
     * @return 服务返回值，服务不可用或buffer为null时为-1
     */
    public int readPCSerialPort(byte[] buffer, int readLen, long timeoutMillis) throws Exception {
        // readLen and timeoutMillis are passed through unchecked. Only a null buffer is filtered
        // here.
        if (getSunSDKManagerService() != null && buffer!=null) {
            return getSunSDKManagerService().readPCSerialPort(buffer, readLen, timeoutMillis);
        }
        return -1;
    }

    /** 写数据到PC串口
     * @param data byte array to write
     */
    public void writePCSerialPort(byte[] data)  throws Exception {
        // Unlike the read methods, data is passed on without a null check.
        if (getSunSDKManagerService() != null) {
            getSunSDKManagerService().writePCSerialPort(data);
        }
    }

    /** 设置开机启动logo
     * @param path 文件路径
     * @return
     *      -1：失败
     */
    public int setBootLogo(String path) throws Exception {
        // The path is logged before it is checked, so null and empty paths are logged too.
        Log.d(TAG, "setBootLogo: " + path);
        // TextUtils.isEmpty treats both null and "" as empty, so either one returns -1 without
        // calling the service.
        if (getSunSDKManagerService() != null && !TextUtils.isEmpty(path)) {
            return getSunSDKManagerService().setBootLogo(path);
        }
        return -1;
    }

    /** 设置开机动画
     * @param path 文件路径
     * @return
     *      -1：失败
     */
    public int setBootAnimation(String path) throws Exception {
        Log.d(TAG, "setBootAnimation: " + path);
        // Same empty-path and service checks as setBootLogo.
        if (getSunSDKManagerService() != null && !TextUtils.isEmpty(path)) {
            return getSunSDKManagerService().setBootAnimation(path);
        }
        return -1;
    }

    /** 设置ADB功能开关，具有权限时调用服务。
     * @param enable
     *      true：开启,
     *      false：关闭
     */
    public int setAdbDebug(boolean enable) throws Exception {
        Log.d(TAG, "setAdbDebug: " + enable);
        // The permission is checked against DeviceMaster's context, not mContext, so a null
        // DeviceMaster context gives -1.
        if (DeviceMaster.getInstance().getContext() != null) {
            // Any result other than PERMISSION_GRANTED logs a denial and falls through to -1.
            if (DeviceMaster.getInstance().getContext().checkSelfPermission("android.permission.WELBERA_PRIV_API") == PackageManager.PERMISSION_GRANTED) {
                // With the permission granted but no service, nothing is logged and -1 is
                // returned.
                if (getSunSDKManagerService() != null) {
                    Log.d(TAG, "setAdbDebug: PERMISSION_GRANTED");
                    return getSunSDKManagerService().setAdbDebug(enable);
                }
            } else {
                Log.d(TAG, "setAdbDebug: PERMISSION_DENIED !");
            }
        }
        return -1;
    }

    /** 设置Android模式为开发模式
     */
    public void setAndroidToDevMode() throws Exception {
        Log.d(TAG, "setAndroidToDevMode...");
        // Same permission gate as setAdbDebug. With no return value, the caller cannot tell
        // whether the request was denied, unsupported or sent.
        if (DeviceMaster.getInstance().getContext() != null) {
            if (DeviceMaster.getInstance().getContext().checkSelfPermission("android.permission.WELBERA_PRIV_API") == PackageManager.PERMISSION_GRANTED) {
                if (getSunSDKManagerService() != null) {
                    Log.d(TAG, "setAndroidToDevMode: PERMISSION_GRANTED");
                    getSunSDKManagerService().setAndroidToDevMode();
                }
            } else {
                Log.d(TAG, "setAndroidToDevMode: PERMISSION_DENIED !");
            }
        }
    }

    /** 唤醒SP
     * @return
     *      -1：失败
     */
    public int wakeUpSP() throws Exception {
        Log.d(TAG, "wakeUpSP now...");
        // Requires android.permission.WELBERA_PRIV_API on DeviceMaster's context. A missing
        // context, missing permission or missing service all return -1.
        if (DeviceMaster.getInstance().getContext() != null) {
            if (DeviceMaster.getInstance().getContext().checkSelfPermission("android.permission.WELBERA_PRIV_API") == PackageManager.PERMISSION_GRANTED) {
                if (getSunSDKManagerService() != null) {
                    Log.d(TAG, "wakeUpSP: PERMISSION_GRANTED");
                    return getSunSDKManagerService().wakeUpSP();
                }
            } else {
                Log.d(TAG, "wakeUpSP: PERMISSION_DENIED !");
            }
        }
        return -1;
    }

    /** 重置SP
     * @return
     *      -1：失败
     */
    public int reSetSP() throws Exception {
        Log.d(TAG, "reSetSP now...");
        // Same order as wakeUpSP: DeviceMaster context, then permission, then service.
        if (DeviceMaster.getInstance().getContext() != null) {
            if (DeviceMaster.getInstance().getContext().checkSelfPermission("android.permission.WELBERA_PRIV_API") == PackageManager.PERMISSION_GRANTED) {
                if (getSunSDKManagerService() != null) {
                    Log.d(TAG, "reSetSP: PERMISSION_GRANTED");
                    return getSunSDKManagerService().reSetSP();
                }
            } else {
                Log.d(TAG, "reSetSP: PERMISSION_DENIED !");
            }
        }
        return -1;
    }

    /** 设置充电指示灯
     * @param ledNum
     *      0、1、2，其他值抛出参数异常
     * @return
     *      -1：失败
     */
    public int setChargingLed(int ledNum) throws Exception {
        Log.d(TAG, "setChargingLed: " + ledNum);
        // The argument is checked before the permission. An out-of-range value such as 3 throws
        // even when the caller lacks permission or the service is missing.
        if (ledNum != 0 && ledNum != 1 && ledNum != 2) {
            // Only this method throws on bad input; openPCSerialPort returns -1 instead.
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM[0]);
        }

        if (DeviceMaster.getInstance().getContext() != null) {
            if (DeviceMaster.getInstance().getContext().checkSelfPermission("android.permission.WELBERA_PRIV_API") == PackageManager.PERMISSION_GRANTED) {
                if (getSunSDKManagerService() != null) {
                    Log.d(TAG, "setChargingLed: PERMISSION_GRANTED");
                    return getSunSDKManagerService().setChargingLed(ledNum);
                }
            } else {
                Log.d(TAG, "setChargingLed: PERMISSION_DENIED !");
            }
        }
        return -1;
    }

    /** 设置触摸屏开关
     * @param status
     *      true：开,false：关
     * @return
     *      -1：设置失败
     */
    public int setTPStatus(boolean status) throws Exception {
        Log.d(TAG, "setTPStatus: " + status);
        // Same gated sequence as setChargingLed, without the argument check.
        if (DeviceMaster.getInstance().getContext() != null) {
            if (DeviceMaster.getInstance().getContext().checkSelfPermission("android.permission.WELBERA_PRIV_API") == PackageManager.PERMISSION_GRANTED) {
                if (getSunSDKManagerService() != null) {
                    Log.d(TAG, "setTPStatus: PERMISSION_GRANTED");
                    return getSunSDKManagerService().setTPStatus(status);
                }
            } else {
                Log.d(TAG, "setTPStatus: PERMISSION_DENIED !");
            }
        }
        return -1;
    }

    /** 获取SP安全状态
     * @return
     *      -1：获取失败
     */
    public int getSPSecurityStatus() throws Exception {
        // Starting at -1 makes an unavailable service yield -1. The log line records whichever
        // value is returned.
        int result = -1;
        if (getSunSDKManagerService() != null) {
            result = getSunSDKManagerService().getSPSecurityStatus();
        }
        Log.d(TAG, "getSPSecurityStatus: " + result);
        return result;
    }

    /** 获取OEM版本号
     * @return 版本号，服务不可用时为空字符串
     */
    public String getOemVersion() throws Exception {
        // An empty string, not null, marks an unavailable service here, unlike
        // getSunSDKApiVersion, which returns null.
        String result = "";
        if (getSunSDKManagerService() != null) {
            result = getSunSDKManagerService().getOemVersion();
        }
        Log.d(TAG, "getOemVersion: " + result);
        return result;
    }

    /** 获取Private版本号
     * @return 版本号，服务不可用时为空字符串
     */
    public String getPrivateVersion() throws Exception {
        // Same empty-string fallback as getOemVersion.
        String result = "";
        if (getSunSDKManagerService() != null) {
            result = getSunSDKManagerService().getPrivateVersion();
        }
        Log.d(TAG, "getPrivateVersion: " + result);
        return result;
    }

    /** 升级OEM版本
     * @param oemPath 升级文件路径
     * @return
     *      -1：服务不可用
     */
    public int updateOEM(String oemPath) throws Exception {
        Log.d(TAG, "updateOEM: oemPath = " + oemPath);
        // Unlike setBootLogo, the path is not checked for empty, so any path reaches the service.
        int result = -1;
        if (getSunSDKManagerService() != null) {
            result = getSunSDKManagerService().updateOEM(oemPath);
        }
        Log.d(TAG, "updateOEM: result = " + result);
        return result;
    }

    /** 升级Private版本
     * @param privatePath 升级文件路径
     * @return
     *      -1：服务不可用
     */
    public int updatePrivate(String privatePath) throws Exception {
        Log.d(TAG, "updatePrivate: privatePath = " + privatePath);
        // Same pass-through of an unchecked path as updateOEM.
        int result = -1;
        if (getSunSDKManagerService() != null) {
            result = getSunSDKManagerService().updatePrivate(privatePath);
        }
        Log.d(TAG, "updatePrivate: result = " + result);
        return result;
    }

    /** 读取PC串口数据（阻塞）
     * @return <ul>
     *     <li>-1：服务不可用或buffer为null</li>
     *     <li>其他：服务返回值</li>
     *     </ul>
     */
    public int readPCSerialPortWithBlock(byte[] buffer) throws Exception {
        int result = -1;
        // Takes no length or timeout, unlike readPCSerialPort. The same service and null-buffer
        // checks give -1.
        if (getSunSDKManagerService() != null && buffer!=null) {
            result = getSunSDKManagerService().readPCSerialPortWithBlock(buffer);
        }
        Log.d(TAG, "readPCSerialPortWithBlock: " + result);
        return result;
    }

    /**
     * Single gate for every public call. It returns null unless binding succeeded, so callers take
     * their fallback.
     */
    private SunSDKManagers getSunSDKManagerService() {
        if (isSupport) {
            return sunSDKManagers;
        }
        return null;
    }

    /**
     * Keeps the application context rather than the argument itself, and records in isSupport
     * whether the service could be obtained.
     */
    private void bindService(Context context) {
        try {
            // A null context leaves mContext null, so the next getInstance call builds a fresh
            // instance.
            if (context == null) {
                isSupport = false;
                Log.d(TAG, "SunSdkManager: context is null.");
                return;
            }
            // mContext is set before the lookup, so a failed lookup still counts as a built
            // instance for getInstance.
            this.mContext = context.getApplicationContext();
            Log.d(TAG, "SunSdkManager: get SunSdkManagerService ...");
            // The cast expects the registered service to be a SunSDKManagers. Any other type
            // throws ClassCastException, which is caught below.
            sunSDKManagers = (SunSDKManagers) this.mContext.getSystemService(SERVICE_NAME);
            if (sunSDKManagers == null) {
                isSupport = false;
                Log.d(TAG, "SunSdkManager: get SunSdkManagerService failed.");
                return;
            }
            isSupport = true;
            Log.d(TAG, "SunSdkManager: get SunSdkManagerService successfully !");
        }catch (Exception e){
            // An exception thrown before isSupport is set leaves it false, so the instance only
            // reports the service as unavailable.
            e.printStackTrace();
        }
    }

}
