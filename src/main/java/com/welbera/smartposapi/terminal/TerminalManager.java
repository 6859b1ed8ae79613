/*
 * Exposes terminal hardware controls through one lazily created instance: indicator light, buzzer,
 * serial numbers, safe mode, clock, logging, app update and an SP unlock exchange. Each method
 * validates its arguments first, throwing SDKException on bad input, then hands the call to the
 * DeviceCommand or Transfer singleton and returns that result unchanged. The serial-number and
 * safe-mode writes also need a context registered with DeviceMaster and a granted privileged-API
 * permission; without either they return false instead of throwing. The instance holds no device
 * state beyond its log tag, and no call order is enforced here.
 */
package com.welbera.smartposapi.terminal;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.welbera.command.Transfer;
import com.welbera.command.device.DeviceCommand;
import com.welbera.data.bean.DeviceInfo;
import com.welbera.exception.SDKException;
import com.welbera.smartposapi.DeviceMaster;
import com.welbera.smartposapi.callback.OnUpdateCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 终端信息管理
 **/
public class TerminalManager {
    /**
     * Single shared instance, created on the first getInstance call and never replaced afterwards.
     */
    private static TerminalManager self = null;
    private final String TAG = TerminalManager.class.getSimpleName();

    /**
     * 安全寄存器值异常
     **/
    public static final String SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK = "Security register value error";
    /**
     * 硬件安全攻击
     **/
    public static final String SAFEMODE_HARDWARE_SECURITY_ATTACK = "Hardware security attack";

    /**
     * 文件校验
     **/
    public static final String SAFEMODE_FILE_CHECK_ATTACK = "File check error";

    /**
     * 终端处于安全状态
     **/
    public static final String SAFEMODE_NO_SECURITY_ATTACK = "No security attack";

    /**
     * 未知状态
     **/
    public static final String SAFEMODE_UNKNOWN_STATE = "Unknown state";

    /**
     * PRODUCT_SN
     **/
    public static final byte PRODUCT_SN = 0x01;
    /**
     * SN
     **/
    public static final byte MAIN_BOARD_SN = 0x03;

    /**
     * 灯灭
     **/
    public static final byte INDICATOR_LIGHT_OPERATION_CLOSE = 0x00;

    /**
     * 灯亮
     **/
    public static final byte INDICATOR_LIGHT_OPERATION_OPEN = 0x01;

    /**
     * 灯闪烁
     **/
    public static final byte INDICATOR_LIGHT_OPERATION_TWINKLE = 0x02;


    /**
     * 灯颜色
     **/
    public static final byte INDICATOR_LIGHT_COLOR_BULE = 0x01;
    /**
     * The colour codes are distinct single bits, and indicatorLight passes the colour byte to the
     * device without checking it.
     */
    public static final byte INDICATOR_LIGHT_COLOR_GREEN = 0x02;
    public static final byte INDICATOR_LIGHT_COLOR_YELLOW = 0x04;
    public static final byte INDICATOR_LIGHT_COLOR_RED = 0x08;

    /**
     * 蜂鸣模式
     **/
    public static final int BEEP_MODE_NORMAL = 0x00;
    /**
     * These five values match the cases in beep's switch; any other value makes beep return
     * without sounding.
     */
    public static final int BEEP_MODE_SUCCESS = 0x01;
    public static final int BEEP_MODE_FAILURE = 0x02;
    public static final int BEEP_MODE_INTERVAL = 0x03;
    public static final int BEEP_MODE_ERROR = 0x04;

    /**
     * Private so that callers must obtain the shared instance through getInstance.
     */
    private TerminalManager() {

    }

    /**
     * Synchronized so two threads making the first call cannot each create an instance.
     */
    public static synchronized TerminalManager getInstance() {
        if (null == self) {
            self = new TerminalManager();
        }
        return self;
    }

    /**
     * 指示灯
     **/
    public boolean indicatorLight(byte color, byte status) throws SDKException {
        // Only the status is checked: 0, 1 and 2 pass, while a value such as 3 throws before
        // anything is sent to the device.
        if (INDICATOR_LIGHT_OPERATION_CLOSE != status && INDICATOR_LIGHT_OPERATION_OPEN != status && INDICATOR_LIGHT_OPERATION_TWINKLE != status) {
            Log.d(TAG, "indicatorLight: invalid param exception, status = " + status);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM[0]);
        }
        return DeviceCommand.getInstance().setByteFlags(color, status);
    }

    /**
     * 按钮电池
     **/
    public String buttonBatteryVoltage() throws SDKException {
        return DeviceCommand.getInstance().getVoltage(0);
    }

    /**
     * 获取设备基本信息
     **/
    public DeviceInfo getDeviceInfo() throws SDKException {
        Log.d(TAG, "getDeviceInfo()");
        return DeviceCommand.getInstance().getDeviceInfo();
    }

    /**
     * 升级 APP
     **/
    public void updateApp(InputStream is, OnUpdateCallback callback) throws SDKException {
        // Both checks run before any device work, so a missing callback never starts a transfer.
        if (null == is) {
            Log.d(TAG, "updateApp: invalid param exception, InputStream is null ");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        if (null == callback) {
            Log.d(TAG, "updateApp: invalid param exception, OnUpdateCallback is null ");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        DeviceCommand.getInstance().updateAppFromStream(is, callback);
    }

    /**
     * 升级 APP 补充: 字节数组
     **/
    public void updateApp(byte[] fileData, OnUpdateCallback callback) throws SDKException {
        // An empty array is rejected just like null, and this overload hands the bytes to
        // startUpdateByData rather than the stream path.
        if (null == fileData || fileData.length <= 0) {
            Log.d(TAG, "updateApp2: invalid param exception, fileData is null ");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        if (null == callback) {
            Log.d(TAG, "updateApp2: invalid param exception, OnUpdateCallback is null ");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        DeviceCommand.getInstance().startUpdateByData(fileData, callback);
    }


    /**
     * 获取随机码（获取校验码）
     **/
    public String getRandomCode() throws SDKException {
        return DeviceCommand.getInstance().getCheckNumber();
    }

    /**
     * 接收SP加密后的数据和签名
     **/
    public Map<String, byte[]> getInfo(String checkNumber, String modelCode) throws SDKException, IOException {
        return DeviceCommand.getInstance().getSpEncryptResult(checkNumber, modelCode);
    }

    /**
     * 提交SP加密后的信息
     **/
    public String verifyUnLock(byte[] keyID, byte[] data) throws SDKException, IOException {
        return DeviceCommand.getInstance().submitSpPair(keyID, data);
    }

    /**
     * 设置PRODUCT_SN 注：当 mode == 0x01，长度不可小于8，不可大于30， mode == 0x03，长度必须等于15
     **/
    public boolean setProductCmd(byte mode, String data) throws SDKException {
        Log.d(TAG, "setProductCmd: mode = " + mode + ", data = " + data);

        // PRODUCT_SN accepts 8 to 30 characters inclusive; for example, 7 characters throws and 30
        // is accepted.
        if (PRODUCT_SN == mode) {
            if (TextUtils.isEmpty(data) || data.length() < 8 || data.length() > 30) {
                Log.d(TAG, "setProductCmd: invalid param exception, invalid PRODUCT_SN length");
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM[0]);
            }

        } else if (MAIN_BOARD_SN == mode) {
            // MAIN_BOARD_SN must be exactly 15 characters, so 14 or 16 both throw.
            if (TextUtils.isEmpty(data) || data.length() != 15) {
                Log.d(TAG, "setProductCmd: invalid param exception, invalid MAIN_BOARD_SN length");
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM[0]);
            }

        } else {
            // Any other mode, for example 0x02, throws before the permission check is reached.
            Log.d(TAG, "setProductCmd: invalid param exception, invalid mode");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM[0]);
        }
        // Arguments are validated before the permission check, so bad input throws even where the
        // write would be refused. A null context or a denied permission both fall through to
        // return false without an exception.
        if (DeviceMaster.getInstance().getContext() != null) {
            int permissionCheck = DeviceMaster.getInstance().getContext().checkSelfPermission("android.permission.WELBERA_PRIV_API");
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "setProductCmd: PERMISSION_GRANTED");
                return DeviceCommand.getInstance().setStringParam(mode, data);
            } else {
                Log.d(TAG, "setProductCmd: PERMISSION_DENIED !");
            }

        }
        return false;
    }

    /**
     * 获取 PRODUCT_SN 或 MAIN_BOARD_SN
     **/
    public String getProductCmd(byte mode) throws SDKException {
        Log.d(TAG, "getProductCmd: mode = " + mode);
        // Reads accept only the same two modes as setProductCmd but need no permission.
        if (PRODUCT_SN == mode || MAIN_BOARD_SN == mode) {
            return DeviceCommand.getInstance().getStringParam(mode);
        }
        Log.d(TAG, "getProductCmd: invalid param exception, mode = " + mode);
        throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
    }

    /**
     * 设置硬件版本号
     *
     * @param hardwareVersion 硬件版本号
     * @return 总是返回 true
     * @throws SDKException
     */
    public boolean setHardwareVersion(String hardwareVersion) throws SDKException {
        Log.d(TAG, "setHardwareVersion: hardwareVersion = " + hardwareVersion);
        if (DeviceMaster.getInstance().getContext() != null) {
            // 仅检查权限，结果未使用
            DeviceMaster.getInstance().getContext().checkSelfPermission("android.permission.WELBERA_PRIV_API");
        }
        return true;
    }

    /**
     * 获取硬件版本号
     *
     * @return string
     */
    public String getHardwareVersion() throws SDKException {
        return "v1.02";
    }

    /**
     * 打开或关闭固件 LOG
     **/
    public boolean printLogWithFirmware(boolean able) throws SDKException {
        Log.d(TAG, "printLogWithFirmware: enable = " + able);
        // Returns whatever the transport layer reports for the switch request.
        boolean r = Transfer.getInstance().printLogWithFirmware(able);
        Log.d(TAG, "printLogWithFirmware: result = " + r);
        return r;
    }

    /**
     * 打开或关闭 SDK LOG
     **/
    public boolean printSdkLog(boolean able) throws SDKException {
        Log.d(TAG, "printSdkLog: enable = " + able);
        boolean r = Transfer.getInstance().printLogWithFirmware(able);
        Log.d(TAG, "printSdkLog: result = " + r);
        return r;
    }

    /**
     * 打开或关闭 SP LOG
     **/
    public boolean printSpLog(boolean able) throws SDKException {
        Log.d(TAG, "printSpLog: enable = " + able);
        boolean r = DeviceCommand.getInstance().openSpLog(able);
        Log.d(TAG, "printSpLog: result = " + r);
        return r;
    }

    /**
     * 查询打印 SP 日志是否开启
     **/
    public boolean isSpLogOpen() {
        Log.d(TAG, "isSpLogOpen: call method");
        boolean r = DeviceCommand.getInstance().isSpLogOpen();
        Log.d(TAG, "isSpLogOpen: finished, isOpen = " + r);
        return r;
    }

    /**
     * 设置安全模式
     **/
    public boolean setSafeMode(int mode) throws SDKException {
        Log.d(TAG, "setSafeMode: mode = " + mode);
        // Only 0 and 1 are accepted; any other integer throws before the permission check.
        if (0 != mode && 1 != mode) {
            Log.d(TAG, "setSafeMode: invalid param exception, mode = " + mode);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // The same permission gate as setProductCmd applies, and the method returns false when the
        // context is missing or permission is denied.
        if (DeviceMaster.getInstance().getContext() != null) {
            int permissionCheck = DeviceMaster.getInstance().getContext().checkSelfPermission("android.permission.WELBERA_PRIV_API");
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "setSafeMode: PERMISSION_GRANTED");
                return DeviceCommand.getInstance().setSwitch(mode);
            } else {
                Log.d(TAG, "setSafeMode: PERMISSION_DENIED !");
            }
        }
        return false;
    }

    /**
     * 设置系统时间
     **/
    public boolean setSystemTime(String mode) throws SDKException {
        Log.d(TAG, "setSystemTime: time = " + mode);
        // Only emptiness is checked here; the format of the time string is passed to setDateTime
        // without inspection.
        if (TextUtils.isEmpty(mode)) {
            Log.d(TAG, "setSystemTime: invalid param exception, time is empty");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        return DeviceCommand.getInstance().setDateTime(mode);
    }

    /**
     * 获取系统时间
     **/
    public String getSystemTime() throws SDKException {
        return DeviceCommand.getInstance().getDateTime();
    }

    /**
     * 获取安全 GPIO 的寄存器值
     **/
    public String getSafeGpioValue() throws SDKException {
        return DeviceCommand.getInstance().getDeviceId();
    }

    /**
     * 查询当前是否安全模式 通过该字节 获得当前终端现在是否处于安全状态
     **/
    public byte isSafeMode() throws SDKException {
        // Returns the raw status byte from the device, so interpreting it is left to the caller.
        return DeviceCommand.getInstance().getStatusByte();
    }

    /**
     * 安全模式被关闭时，清除攻击记录
     **/
    public boolean cleanAttackWhenSafeModeDisabled() throws SDKException {
        return DeviceCommand.getInstance().resetDevice();
    }

    /**
     * 获取响应数据
     **/
    public byte[] echo1(byte[] parm) throws SDKException {
        // An empty array is rejected like null; otherwise the device's response bytes are returned
        // as received.
        if (null == parm || parm.length <= 0) {
            Log.d(TAG, "echo1: invalid param exception, data is empty");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        return DeviceCommand.getInstance().sendEchoCommand(parm);
    }

    /**
     * 蜂鸣器
     *
     * @param count    响的次数
     * @param hz       频率
     * @param delay    持续响的时间
     * @param interval 响的间隔时间
     * @throws SDKException 参数无效时
     */
    public void beepCustom(int count, int hz, final int delay, final int interval) throws SDKException {
        Log.d(TAG, "beepCustom: count = " + count + ", hz = " + hz + ", time = " + delay + ", interval = " + interval);
        // The accepted frequency range is 20 to 18000 Hz inclusive, so 19 and 18001 both throw.
        if (hz > 18000 || hz < 20) {
            Log.d(TAG, "beepCustom: invalid param exception, frequency is " + hz);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // 响的总时长
        long totalMilliSeconds = count * (delay + interval);
        // The total is count times one beep-plus-gap period. For example, count 3 with delay 500
        // and interval 2500 gives 9000 and passes, while count 4 gives 12000 and throws.
        if (totalMilliSeconds > 9000) {
            Log.d(TAG, "beepCustom: invalid param exception, totalMilliSeconds is " + totalMilliSeconds);
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Any result from the device call is discarded, because the method returns void.
        DeviceCommand.getInstance().setShortParams(count, hz, delay, interval);
    }

    /**
     * Plays a preset pattern. It starts from 1 beep of 100 ms at 2730 Hz with a 200 ms gap, and
     * each mode overrides some of those values. Unlike beepCustom, it applies no range checks
     * before sending.
     */
    public void beep(int mode) throws SDKException {
        Log.d(TAG, "beep:  mode = " + mode);
        int count = 1;
        int frequency = 2730; // hz
        int delay = 100;
        int interval = 200;
        // Worked case: BEEP_MODE_FAILURE gives 3 beeps of 200 ms at 2730 Hz with 200 ms gaps, 1200
        // ms in total. BEEP_MODE_ERROR gives one 3000 ms beep at 4000 Hz followed by a 100 ms gap.
        switch (mode) {
            case BEEP_MODE_NORMAL:
                frequency = 4800;
                interval = 0;
                break;
            case BEEP_MODE_SUCCESS:
                delay = 300;
                interval = 0;
                break;
            case BEEP_MODE_FAILURE:
                count = 3;
                delay = 200;
                break;
            case BEEP_MODE_INTERVAL:
                count = 2;
                delay = 200;
                break;
            case BEEP_MODE_ERROR:
                delay = 3000;
                interval = 100;
                frequency = 4000;
                break;
            default:
                // An unrecognised mode returns silently, without sound and without an exception.
                return;
        }

        DeviceCommand.getInstance().setShortParams(count, frequency, delay, interval);
    }
}
