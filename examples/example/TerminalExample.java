/*
 * Calls the public terminal APIs one after another on an initialised DeviceMaster and prints what
 * each returns. Where the host keeps a record, such as the beeps sounded or the firmware it
 * received, that record is read back from Host after the call. The firmware update is
 * asynchronous, and a latch released by either its end or its error callback holds main until it
 * finishes. The serial port calls talk to a SerialLine far end opened on the same device path
 * before the port, so each side reads what the other wrote.
 */
package example;

import android.content.Context;

import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.serialnumber.SerialNumberOperation;
import com.welbera.smartpos.terminal.OnUpdateCallback;
import com.welbera.smartpos.terminal.TerminalManager;
import com.welbera.smartposapi.sunsdk.SunSdkManager;
import com.welbera.utils.StringUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.Host;
import host.SerialLine;
import host.TermArea;
import welbera.serialport.SerialPort;

/**
 * The terminal jobs through the SDK's public calls: device information, beeper and lights, clock,
 * echo and security information, keys, reset, the SP firmware update, serial numbers and TUSN
 * key, and the serial port, whose far end (SerialLine) answers here.
 */
public class TerminalExample {
    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("init: " + DeviceMaster.getInstance().init(context));
        TerminalManager terminal = TerminalManager.getInstance();

        System.out.println("deviceInfo: " + terminal.getDeviceInfo());
        System.out.println("SN: " + terminal.getSN());
        // The SN is read before and after setProductCmd, to show whether the write took effect.
        System.out.println("setProductCmd(SN): " + terminal.setProductCmd(TerminalManager.PRODUCT_SN, "WB2025000042"));
        System.out.println("SN: " + terminal.getSN());
        System.out.println("isSafeMode: " + terminal.isSafeMode() + ", safe GPIO: " + terminal.getSafeGpioValue());
        System.out.println("button battery: " + terminal.buttonBatteryVoltage() + " V");
        terminal.beep(TerminalManager.BEEP_MODE_SUCCESS);
        // One preset beep and a custom one are sounded, then beeps() prints what the host recorded
        // for them.
        terminal.beepCustom(3, 1000, 200, 100);
        System.out.println("beeps sounded (count, Hz, on, gap): " + beeps());
        try {
            // The same custom beep at 19 Hz; if it throws, only the message is printed.
            terminal.beepCustom(1, 19, 200, 100);
        } catch (Exception e) {
            System.out.println("beepCustom at 19 Hz: " + e.getMessage());
        }
        System.out.println("indicatorLight(red, twinkle): " + terminal.indicatorLight(TerminalManager.INDICATOR_LIGHT_COLOR_RED, TerminalManager.INDICATOR_LIGHT_OPERATION_TWINKLE));
        // Set with a 14-digit string and read back, then set with a 10-digit string.
        System.out.println("setSystemTime(20250102030405): " + terminal.setSystemTime("20250102030405"));
        System.out.println("getSystemTime: " + terminal.getSystemTime());
        System.out.println("setSystemTime(2025010203): " + terminal.setSystemTime("2025010203"));
        System.out.println("echo1: " + new String(terminal.echo1("hello SP".getBytes())));
        System.out.println("getInfo1 IMEI: " + new String(terminal.getInfo1("860000000000001", "0001").get("IMEI")));
        System.out.println("veriyUnLock: " + terminal.veriyUnLock("key1".getBytes(), "signed".getBytes()));
        // Set through the context and read back the same way on the next line.
        terminal.setKeyHomeState(context, false);
        System.out.println("home key valid: " + terminal.getKeyHomeState(context));
        System.out.println("reset: " + terminal.reset());

        SunSdkManager sunSdk = SunSdkManager.getInstance(context);
        System.out.println("setChargingLed(1): " + sunSdk.setChargingLed(1));
        // Hides the bar, then reads the state back.
        sunSdk.setStatusBarState(false);
        System.out.println("status bar (0 shown, 1 hidden): " + sunSdk.getStatusBarState());
        System.out.println("setBootLogo(missing file): " + sunSdk.setBootLogo("/no/such/logo.png"));

        // A 4500-byte image filled with 0x5A, given to updateApp as a stream.
        byte[] image = new byte[4500];
        Arrays.fill(image, (byte) 0x5A);
        // onEndUpdate and onError both release the latch; main waits at most 30 s and then prints
        // what the host holds.
        CountDownLatch end = new CountDownLatch(1);
        terminal.updateApp(new ByteArrayInputStream(image), new OnUpdateCallback() {
            public void onProgress(int percent) {
                System.out.println("update progress: " + percent);
            }

            public void onEndUpdate(boolean result) {
                System.out.println("update end: " + result);
                end.countDown();
            }

            public void onError(String code, String msg) {
                System.out.println("update error: " + code + " " + msg);
                end.countDown();
            }
        });
        end.await(30, TimeUnit.SECONDS);
        System.out.println("firmware the SP holds: " + Host.sunSdk.term.firmware.length + " bytes");

        SerialNumberOperation serial = SerialNumberOperation.getInstance();
        byte model = SerialNumberOperation.TERMINAL_MODEL_X990;
        byte sm4 = SerialNumberOperation.ALGORITHM_IDENTIFIES_SM4;
        byte[] key = StringUtil.hexStr2Bytes("0123456789ABCDEFFEDCBA9876543210");
        // The check value is the first four bytes of the key's SM4 encryption of 16 zero bytes,
        // and it is passed to loadEnctyptSnKey with the key.
        byte[] kcv = Arrays.copyOf(TermArea.encrypt(sm4, key, new byte[16]), 4);
        System.out.println("loadVnAndTerminalType: " + serial.loadVnAndTerminalType(model, "81".getBytes(), "X990".getBytes()));
        // Asked before and after the load, so the two answers bracket it.
        System.out.println("isEncryptKeyExist: " + serial.isEncryptKeyExist());
        System.out.println("loadEnctyptSnKey: " + serial.loadEnctyptSnKey(model, sm4, "WB2025000042".getBytes(), key, kcv));
        System.out.println("isEncryptKeyExist: " + serial.isEncryptKeyExist());
        System.out.println("queryTerminalSn: " + serial.queryTerminalSn(model, (byte) 8));
        System.out.println("getEncryptedSn: " + StringUtil.byte2HexStr(serial.getEncryptedSn(model, sm4, "0011223344556677".getBytes())));

        SerialPort port = new SerialPort();
        // The far end is opened on the same device path before openSerialPort.
        SerialLine farEnd = SerialLine.open(SerialPort.DEVICE_USB);
        System.out.println("openSerialPort: " + port.openSerialPort(new java.io.File(SerialPort.DEVICE_USB), 115200));
        port.write("PING".getBytes());
        byte[] buffer = new byte[16];
        // Reads the four bytes PING, waiting up to 1000 ms; the count returned sets how much of
        // the buffer becomes the String.
        System.out.println("far end got: " + new String(buffer, 0, farEnd.read(buffer, 4, 1000)));
        farEnd.write("PONG".getBytes());
        System.out.println("read: " + new String(buffer, 0, port.read(buffer, 4, 1000L)));
        // Nothing has been written since PONG was read, so this shows what read returns after 200
        // ms of waiting.
        System.out.println("read with nothing sent (200 ms): " + port.read(buffer, 4, 200L));
        port.close();
        farEnd.close();
    }

    /**
     * Joins each recorded beep's Arrays.toString with no separator; the numbers in each array are
     * labelled where the result is printed.
     */
    private static String beeps() {
        StringBuilder text = new StringBuilder();
        for (int[] beep : Host.sunSdk.term.beeps) {
            text.append(Arrays.toString(beep));
        }
        return text.toString();
    }
}
