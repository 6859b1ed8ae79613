/*
 * Passes terminal calls of this backend to the su806 terminal manager singleton. A few methods go
 * elsewhere: to the device command layer, the PED random generator, the sunsdk service or the
 * Android battery broadcast. The instance holds only the two lower singletons it delegates to and
 * keeps no other state. SDKException passes up unchanged, except in startBeep and updateApp, which
 * wrap it in RuntimeException. oneStepUpdateK21 turns the callback-driven updateApp into one
 * blocking call that returns the outcome.
 */
package com.evretec.smartposapi.terminal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.evretec.exception.SDKException;
import com.welbera.command.Transfer;
import com.welbera.command.device.DeviceCommand;
import com.welbera.smartposapi.DeviceMaster;
import com.welbera.smartposapi.ped.Ped;
import com.welbera.smartposapi.sunsdk.SunSdkManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The terminal of this backend: the su806 terminal manager, its device commands and the "sunsdk"
 * service do the work. The members that no command or platform call serves throw
 * UnsupportedOperationException.
 */
public class TerminalManager {
    /**
     * The single instance, created by the first getInstance call and then returned to every later
     * caller.
     */
    private static TerminalManager self = null;
    /**
     * Both delegates are taken from their own getInstance when this object is built, so they stay
     * fixed for its life.
     */
    private final com.welbera.smartposapi.terminal.TerminalManager mTerminalManager = com.welbera.smartposapi.terminal.TerminalManager.getInstance();
    private final DeviceCommand mDeviceCommand = DeviceCommand.getInstance();

    private TerminalManager() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot each build an instance
     * and get different objects.
     */
    public static synchronized TerminalManager getInstance() {
        if (self == null) {
            self = new TerminalManager();
        }
        return self;
    }

    /**
     * The context is ignored; the call is the same as beep(mode).
     */
    public void beep(Context context, int mode) throws SDKException {
        mTerminalManager.beep(mode);
    }

    public void beep(int mode) throws SDKException {
        mTerminalManager.beep(mode);
    }

    /**
     * The context is ignored; the call is the same as the four-argument overload.
     */
    public void beepCustom(Context context, int count, int hz, int time, int interval) throws SDKException {
        mTerminalManager.beepCustom(count, hz, time, interval);
    }

    public void beepCustom(int count, int hz, int time, int interval) throws SDKException {
        mTerminalManager.beepCustom(count, hz, time, interval);
    }

    /**
     * One beep of mSec, at most the 9 s that a beep command may last; a beep that rings until
     * stopped has no command.
     */
    public void startBeep(Context context, long mSec) {
        startBeep(mSec);
    }

    /**
     * Sends one beep with hz 2730 and interval 0, its length capped at 9000: 12000 becomes 9000,
     * while 500 stays 500. The cap is applied before the int cast. A command failure reaches the
     * caller as an unchecked RuntimeException.
     */
    public void startBeep(long mSec) {
        try {
            mTerminalManager.beepCustom(1, 2730, (int) Math.min(mSec, 9000), 0);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    public String buttonBatteryVoltage() throws SDKException {
        return mTerminalManager.buttonBatteryVoltage();
    }

    /**
     * The battery voltage that the system last broadcast, in volts ("3.85").
     */
    public String lithiumBatteryVoltage() throws SDKException {
        // A null receiver only returns the sticky ACTION_BATTERY_CHANGED intent, so nothing stays
        // registered. The context comes from DeviceMaster, not from the caller.
        Intent battery = DeviceMaster.getInstance().getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // No sticky battery intent means there is no voltage to read, so the method reports it as
        // a null-result communication error.
        if (battery == null) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
        }
        // EXTRA_VOLTAGE is in millivolts: 3850 / 1000f gives 3.85, formatted as "3.85". A missing
        // extra reads as 0 and gives "0.00".
        return new DecimalFormat("0.00").format(battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f);
    }

    public boolean indicatorLight(byte color, byte operation) throws SDKException {
        return mTerminalManager.indicatorLight(color, operation);
    }

    public String getSystemTime() throws SDKException {
        return mTerminalManager.getSystemTime();
    }

    public boolean setSystemTime(String time) throws SDKException {
        return mTerminalManager.setSystemTime(time);
    }

    public byte[] echo1(byte[] data) throws SDKException {
        return mTerminalManager.echo1(data);
    }

    /**
     * The bytes come from the PED's getRandom(len), not from the terminal manager that echo1 uses.
     */
    public byte[] echo2(byte len) throws SDKException {
        return Ped.getInstance().getRandom(len);
    }

    public String getCheckNumber() throws SDKException {
        return mTerminalManager.getRandomCode();
    }

    public Map<String, byte[]> getInfo1(String imei, String oid) throws SDKException, IOException {
        return mTerminalManager.getInfo(imei, oid);
    }

    public String veriyUnLock(byte[] machinesAndCA, byte[] dataToSign) throws SDKException, IOException {
        return mTerminalManager.verifyUnLock(machinesAndCA, dataToSign);
    }

    /**
     * The unlock command has no algorithm field, so algVersion is not sent.
     */
    public String veriyUnLockForAlg(byte[] machinesAndCA, byte[] dataToSign, byte algVersion) throws SDKException, IOException {
        return mTerminalManager.verifyUnLock(machinesAndCA, dataToSign);
    }

    public DeviceInfo getDeviceInfo() throws SDKException {
        return new DeviceInfo(mTerminalManager.getDeviceInfo());
    }

    public DeviceInfo getDeviceInfoNotLogin() throws SDKException {
        // Reads through the device command with the not-logged-in transfer type, instead of the
        // terminal manager path that getDeviceInfo uses.
        return new DeviceInfo(mDeviceCommand.getDeviceInfo(Transfer.TRANS_TYPE_SEND_READ_NOT_LOGIN));
    }

    public byte[] getHardwareInfo() throws SDKException {
        // The version string is encoded with the platform default charset. setHardwareInfo decodes
        // with the same default, so the two match on one device.
        return mTerminalManager.getHardwareVersion().getBytes();
    }

    public boolean setHardwareInfo(byte[] hardwareVersion) throws SDKException {
        return mTerminalManager.setHardwareVersion(new String(hardwareVersion));
    }

    public String getProductCmd(byte mode) throws SDKException {
        return mTerminalManager.getProductCmd(mode);
    }

    public boolean setProductCmd(byte mode, String product) throws SDKException {
        return mTerminalManager.setProductCmd(mode, product);
    }

    public String getSN() throws SDKException {
        // The serial number is the product field that the PRODUCT_SN mode of getProductCmd
        // selects.
        return mTerminalManager.getProductCmd(com.welbera.smartposapi.terminal.TerminalManager.PRODUCT_SN);
    }

    public String getSafeGpioValue() throws SDKException {
        return mTerminalManager.getSafeGpioValue();
    }

    public byte isSafeMode() throws SDKException {
        return mTerminalManager.isSafeMode();
    }

    /**
     * The safe-mode byte as text: 0 no security event, 1 a security event.
     */
    public String getSafeMode() throws SDKException {
        // The byte is read once; any value other than 0 or 1 maps to the unknown-state text.
        switch (mTerminalManager.isSafeMode()) {
            case 0:
                return com.welbera.smartposapi.terminal.TerminalManager.SAFEMODE_NO_SECURITY_ATTACK;
            case 1:
                return com.welbera.smartposapi.terminal.TerminalManager.SAFEMODE_HARDWARE_SECURITY_ATTACK;
            default:
                return com.welbera.smartposapi.terminal.TerminalManager.SAFEMODE_UNKNOWN_STATE;
        }
    }

    public void cleanSafe() throws SDKException {
        mTerminalManager.cleanAttackWhenSafeModeDisabled();
    }

    public boolean reset() throws Exception {
        // The sunsdk reset returns 0 on success, so any other code gives false.
        return SunSdkManager.getInstance(DeviceMaster.getInstance().getContext()).reSetSP() == 0;
    }

    public boolean getKeyHomeState(Context context) throws Exception {
        // A state code of 0 reads as true; any other code reads as false.
        return SunSdkManager.getInstance(context).getKeyHomeState() == 0;
    }

    public void setKeyHomeState(Context context, boolean homeState) throws Exception {
        SunSdkManager.getInstance(context).setKeyHomeState(homeState);
    }

    public boolean setBaudrate(int baudrate) throws SDKException {
        // Reconnects the transfer link at the given baud rate and returns what connect reports.
        return Transfer.getInstance().connect(baudrate);
    }

    public byte[] transmission(byte[] data) throws SDKException, IOException {
        // Hands the bytes to the device command as given and returns its reply; this method adds
        // nothing to either.
        return mDeviceCommand.sendDataAndGetReply(data);
    }

    public void updateApp(InputStream in, OnUpdateCallback updateCallback) {
        // The callback goes down as is, because this backend's interface extends the su806 one. A
        // thrown SDKException becomes a RuntimeException.
        try {
            mTerminalManager.updateApp(in, updateCallback);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The update of updateApp, waiting for its end: true when the device took the image.
     */
    public boolean oneStepUpdateK21(InputStream inputStream) {
        // Refuses while a download is already running and returns false at once, without reading
        // the stream.
        if (mDeviceCommand.isDownloading()) {
            return false;
        }
        // A one-element array lets the anonymous callback store its result, since it may capture
        // only final locals. The value stays false unless onEndUpdate reports true.
        final boolean[] result = new boolean[1];
        // Either end callback counts it down, so the wait ends on success, failure or error alike.
        final CountDownLatch end = new CountDownLatch(1);
        updateApp(inputStream, new OnUpdateCallback() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onEndUpdate(boolean ok) {
                // Written before countDown, so the awaiting thread sees it once await returns.
                result[0] = ok;
                end.countDown();
            }

            @Override
            public void onError(String code, String msg) {
                // An error leaves result[0] false, so the method returns false.
                end.countDown();
            }
        });
        try {
            // Waits with no timeout until onEndUpdate or onError runs.
            end.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait with false; nothing here stops the update that was
            // started.
            return false;
        }
        return result[0];
    }

    public boolean isOnUpdateK21() {
        return mDeviceCommand.isDownloading();
    }

    public boolean changeRTS_Test() throws SDKException {
        // Each method from here on throws before using its arguments, so none of them reaches the
        // device.
        throw new UnsupportedOperationException("Unsupported");
    }

    public String check(String checkStr) throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public byte[] k21Encrypt(byte[] inputResult) throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public String lockOnline(byte[] info) throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public byte[] penetrate(byte[] inputResult) throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public byte[] getToolingFlag() throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean formatSystemFile() throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean setAutoRunApp(int func) throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean setAutoRunCheckself(int func) throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public byte getAppClientVersion() throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean setAppClientVersion(byte version) {
        throw new UnsupportedOperationException("Unsupported");
    }

    public CertificateHashResult getAgencyCertificateHashValue() throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean setAgencyCertificateHashValue(byte[] hashValue) throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public void downloadFile(String fileName, InputStream in, OnUpdateCallback updateCallback) {
        throw new UnsupportedOperationException("Unsupported");
    }

    public void enterIntoUpdateModel() {
        throw new UnsupportedOperationException("Unsupported");
    }

    public void exitUpdateModel() {
        throw new UnsupportedOperationException("Unsupported");
    }

    public int updateSystem() throws SDKException {
        throw new UnsupportedOperationException("Unsupported");
    }
}
