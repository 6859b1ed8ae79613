/*
 * Exercises TerminalManager on the su806 set up by Host.install(true). The tests cover
 * device-information parsing, serial writes, beeper and light limits, the clock, echo and unlock,
 * key and service settings, the permission gate and block-wise updates. setUp keeps the SunSdk so
 * that tests can put extra handlers at the front of sunSdk.sp.areas. It also keeps the TermArea to
 * read back beeps, lights and firmware. assertError is the shared way to demand an SDKException
 * with a given code, and the other-device test uses it too.
 */
package com.welbera.smartpos.terminal;

import android.app.Application;

import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartposapi.sunsdk.SunSdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welbera.spcommandservice.command.TransferResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import host.Host;
import host.SpDevice;
import host.SunSdk;
import host.TermArea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The terminal jobs through the facade on the su806. */
@RunWith(RobolectricTestRunner.class)
public class TerminalManagerSu806Test {
    private SunSdk sunSdk;
    private TermArea term;
    private Application app;
    private TerminalManager terminal;

    @Before
    public void setUp() {
        sunSdk = Host.install(true);
        term = sunSdk.term;
        app = RuntimeEnvironment.getApplication();
        DeviceMaster.getInstance().init(app);
        terminal = TerminalManager.getInstance();
    }

    /**
     * Lets the lambdas passed to assertError throw checked exceptions, which Runnable cannot.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * fail sits inside the try, but it throws AssertionError rather than SDKException, so a call
     * that returns normally still fails the test. Any other exception type propagates unchanged.
     */
    static void assertError(String code, Call call) throws Exception {
        try {
            call.run();
            fail("no SDKException");
        } catch (SDKException e) {
            assertEquals(code, e.getErrCode());
        }
    }

    @Test
    public void deviceInfoSerialNumberAndStates() throws Exception {
        DeviceInfo info = terminal.getDeviceInfo();
        assertEquals("WB2023000001", info.getTermSN());
        assertEquals("SP_V2.1.0", info.getFirmwareVersion());
        assertEquals("BOOT_V1.1", info.getBootVersion());
        assertEquals("01000200", info.getHardwareVersion());
        // A twelve-character serial is accepted and read back by getSN, while the six-character
        // one below throws E1.
        assertTrue(terminal.setProductCmd(TerminalManager.PRODUCT_SN, "WB2024000077"));
        assertEquals("WB2024000077", terminal.getSN());
        assertError("E1", () -> terminal.setProductCmd(TerminalManager.PRODUCT_SN, "WB2024"));
        assertEquals("00000F3C", terminal.getSafeGpioValue());
        assertEquals("3.01", terminal.buttonBatteryVoltage());
    }

    @Test
    public void beepLightAndTheirLimits() throws Exception {
        terminal.beep(TerminalManager.BEEP_MODE_SUCCESS);
        terminal.beepCustom(10, 1000, 500, 400);
        // The second entry shows that the array follows beepCustom's argument order;
        // BEEP_MODE_SUCCESS is recorded as one tone of 2730 with 300.
        assertArrayEquals(new int[]{1, 2730, 300, 0}, term.beeps.get(0));
        assertArrayEquals(new int[]{10, 1000, 500, 400}, term.beeps.get(1));
        // Frequencies 19 and 18001 are refused, and so is a last argument of 401 where 400 passed.
        // The size check shows that none of the refused calls was recorded.
        assertError("E1", () -> terminal.beepCustom(1, 19, 100, 0));
        assertError("E1", () -> terminal.beepCustom(1, 18001, 100, 0));
        assertError("E1", () -> terminal.beepCustom(10, 1000, 500, 401));
        assertEquals(2, term.beeps.size());
        assertTrue(terminal.indicatorLight(TerminalManager.INDICATOR_LIGHT_COLOR_RED, TerminalManager.INDICATOR_LIGHT_OPERATION_TWINKLE));
        // Red with twinkle stores 2 under key 8 in term.lights, while operation 3 is rejected with
        // E1.
        assertEquals(2, (int) term.lights.get(8));
        assertError("E1", () -> terminal.indicatorLight(TerminalManager.INDICATOR_LIGHT_COLOR_RED, (byte) 3));
    }

    @Test
    public void clockTakesFourteenDigits() throws Exception {
        // Fourteen digits are accepted. Only twelve are compared on read-back, so the seconds may
        // move on between the two calls.
        assertTrue(terminal.setSystemTime("20240229235958"));
        assertTrue(terminal.getSystemTime().startsWith("202402292359"));
        // Each bad input fails in its own way: twelve digits return false, and empty text throws
        // E1. A fourteen-digit value naming a day that does not exist throws with code 01 instead.
        assertFalse(terminal.setSystemTime("202402292359"));
        assertError("E1", () -> terminal.setSystemTime(""));
        assertError("01", () -> terminal.setSystemTime("20240230120000"));
    }

    @Test
    public void echoSecurityInformationAndUnlock() throws Exception {
        assertArrayEquals("abc".getBytes(), terminal.echo1("abc".getBytes()));
        // After attack() isSafeMode reports 1, and a veriyUnLock that returns "00" brings it back
        // to 0.
        term.attack();
        assertEquals(1, terminal.isSafeMode());
        // The map is keyed by text names: the IMEI comes back as its ASCII bytes and TAMPER-CODE
        // as a single byte.
        Map<String, byte[]> info = terminal.getInfo1("860000000000001", "0001");
        assertEquals("860000000000001", new String(info.get("IMEI")));
        assertArrayEquals(new byte[]{1}, info.get("TAMPER-CODE"));
        assertEquals(32, info.get("SHA(TINFO)").length);
        assertEquals("00", terminal.veriyUnLock("key".getBytes(), "sig".getBytes()));
        assertEquals(0, terminal.isSafeMode());
        // An empty key yields "01" as a return value, not as an exception.
        assertEquals("01", terminal.veriyUnLock(new byte[0], "sig".getBytes()));
    }

    @Test
    public void keysResetAndServiceSettings() throws Exception {
        // The home-key state round-trips through the Application context.
        terminal.setKeyHomeState(app, false);
        assertFalse(terminal.getKeyHomeState(app));
        assertTrue(terminal.reset());
        SunSdkManager sunSdk = SunSdkManager.getInstance(app);
        sunSdk.setStatusBarState(false);
        assertEquals(1, sunSdk.getStatusBarState());
        // setChargingLed accepts 2 and throws E1 for 3, while setBootLogo returns -1 for a missing
        // file instead of throwing.
        assertEquals(0, sunSdk.setChargingLed(2));
        assertError("E1", () -> sunSdk.setChargingLed(3));
        assertEquals(0, sunSdk.setAdbDebug(false));
        assertEquals(-1, sunSdk.setBootLogo("/no/such/logo.png"));
    }

    @Test
    public void privilegedCallsNeedThePermission() throws Exception {
        // With Host.PRIV_API denied, the privileged calls return false rather than throw, and the
        // serial keeps its initial value.
        shadowOf(app).denyPermissions(Host.PRIV_API);
        assertFalse(terminal.setProductCmd(TerminalManager.PRODUCT_SN, "WB2024000077"));
        assertEquals("WB2023000001", terminal.getSN());
        assertFalse(terminal.reset());
    }

    @Test
    public void firmwareUpdateInBlocks() throws Exception {
        byte[] image = new byte[4500];
        // Seed 1 fixes the image. 4500 bytes give 44, 88 and 100, which matches 2000-byte steps
        // truncated: 2000*100/4500 = 44 and 4000*100/4500 = 88.
        new java.util.Random(1).nextBytes(image);
        UpdateRecorder update = new UpdateRecorder();
        terminal.updateApp(new ByteArrayInputStream(image), update);
        update.await();
        assertEquals("[44, 88, 100] end true", update.toString());
        assertArrayEquals(image, term.firmware);
    }

    @Test
    public void deviceInfoLayoutWithoutTheOptionalFields() throws Exception {
        // Builds a raw 0xF101 reply by hand to check how DeviceInfo reads a reply without the
        // optional trailing fields.
        java.io.ByteArrayOutputStream reply = new java.io.ByteArrayOutputStream();
        reply.write(new byte[12]);
        reply.write(new byte[]{0x01, 0x00, 0x02, 'V', '9'});
        reply.write(new byte[11]);
        reply.write(java.util.Arrays.copyOf("FW".getBytes(), 64));
        reply.write(new byte[]{0, 0, 0, 0, 0, 0, 0x08, 0x06, 0x00, (byte) 0x81, 0, 0, 0, 0, 0x00, 0x12});
        reply.write("BOOT_V1.2345".getBytes());
        // Inserted at index 0 so that this handler is asked first. It answers only 0xF101 and
        // returns null for every other command.
        sunSdk.sp.areas.add(0, (cmd, p) -> cmd == 0xF101 ? SpDevice.ok(cmd, reply.toByteArray()) : null);
        DeviceInfo info = terminal.getDeviceInfo();
        // The all-zero serial becomes empty text, while the fields the reply lacks come back null.
        assertEquals("", info.getTermSN());
        assertEquals("V9", info.getAppVersion());
        assertEquals("FW", info.getFirmwareVersion());
        assertEquals("0081", info.getManufacturerID());
        assertEquals("BOOT_V1.2345", info.getBootVersion());
        assertNull(info.getDeviceBlueAddress());
        assertNull(info.getHardwareVersion());
    }

    @Test
    public void transportErrorsKeepTheirCode() throws Exception {
        // Every command now receives this failed transfer, and getSystemTime must throw with the
        // code 35 it yields.
        sunSdk.sp.areas.add(0, (cmd, p) -> new TransferResult(-6, "00", new byte[]{0x1D, 0x05}, null));
        assertError("35", () -> terminal.getSystemTime());
    }

    @Test
    public void updateStopsWhenTheDeviceRefusesAStep() throws Exception {
        UpdateRecorder update = new UpdateRecorder();
        // term::restart runs just before the first progress value is stored, so the step after 44
        // is refused. The update then ends false and no firmware is kept.
        update.onFirstProgress = term::restart;
        terminal.updateApp(new ByteArrayInputStream(new byte[4500]), update);
        update.await();
        assertEquals("[44] end false", update.toString());
        assertNull(term.firmware);
    }

    @Test
    public void updateWithoutDataReportsAnError() throws Exception {
        UpdateRecorder empty = new UpdateRecorder();
        // An empty stream yields an E1 error and no progress.
        terminal.updateApp(new ByteArrayInputStream(new byte[0]), empty);
        empty.await();
        assertEquals("[] error E1", empty.toString());
        UpdateRecorder broken = new UpdateRecorder();
        // This stream yields 3000 bytes, more than one 2000-byte step, and then fails. No progress
        // is reported, so the read error ends the update before any step is counted.
        terminal.updateApp(new InputStream() {
            private int count;

            @Override
            public int read() throws IOException {
                if (count++ < 3000) {
                    return 1;
                }
                throw new IOException("stream broken");
            }
        }, broken);
        broken.await();
        assertEquals("[] error E1", broken.toString());
        assertNull(term.firmware);
    }
}
