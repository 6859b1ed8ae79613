/*
 * Runs TerminalManager against the device set up by Host.install(false), the other backend: it
 * reads device identity, safe-mode state and battery voltages, beeps, and runs the K21 and app
 * updates. Each test builds a fresh install and initialises DeviceMaster before it takes the
 * TerminalManager singleton. The checks then read back what the facade left in the TermArea, such
 * as the recorded beeps and the stored firmware.
 */
package com.welbera.smartpos.terminal;

import android.app.Application;

import com.welbera.smartpos.DeviceMaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

import host.Host;
import host.TermArea;

import static org.junit.Assert.*;

/** The terminal jobs through the facade on the other device (the evretec backend). */
@RunWith(RobolectricTestRunner.class)
public class TerminalManagerOtherTest {
    private TermArea term;
    private TerminalManager terminal;

    @Before
    public void setUp() {
        // The false flag selects this device, where the su806 test passes true; term is kept so
        // the test can drive and inspect the device side.
        term = Host.install(false).term;
        Application app = RuntimeEnvironment.getApplication();
        DeviceMaster.getInstance().init(app);
        terminal = TerminalManager.getInstance();
    }

    @Test
    public void deviceInformationSafeModeAndBatteries() throws Exception {
        assertEquals("WB2023000001", terminal.getDeviceInfoNotLogin().getTermSN());
        assertEquals("WB2023000001", terminal.getSN());
        // attack() puts the device into the tampered state, which getSafeMode reports until
        // cleanSafe clears it.
        term.attack();
        assertEquals(TerminalManager.SAFEMODE_HARDWARE_SECURITY_ATTACK, terminal.getSafeMode());
        terminal.cleanSafe();
        assertEquals(TerminalManager.SAFEMODE_NO_SECURITY_ATTACK, terminal.getSafeMode());
        assertEquals("3.85", terminal.lithiumBatteryVoltage());
        assertEquals("3.01", terminal.buttonBatteryVoltage());
        assertEquals(16, terminal.getCheckNumber().length());
        assertEquals(6, terminal.echo2((byte) 6).length);
    }

    @Test
    public void beepsAndLongBeep() throws Exception {
        terminal.beep(TerminalManager.BEEP_MODE_ERROR);
        // The beeps are recorded in the order beepCustom takes its arguments, as the su806 test
        // shows. The 20000 request is recorded with 9000 in the third slot.
        terminal.startBeep(20000);
        assertArrayEquals(new int[]{1, 4000, 3000, 100}, term.beeps.get(0));
        assertArrayEquals(new int[]{1, 2730, 9000, 0}, term.beeps.get(1));
        // On this device beepCustom(2, 1000, 4000, 600) is refused with E1; the helper comes from
        // the su806 test.
        TerminalManagerSu806Test.assertError("E1", () -> terminal.beepCustom(2, 1000, 4000, 600));
    }

    @Test
    public void updatesAndMembersWithoutCommand() throws Exception {
        byte[] image = new byte[2500];
        // Seed 2 makes the image the same on every run, so a failure can be replayed.
        new java.util.Random(2).nextBytes(image);
        assertTrue(terminal.oneStepUpdateK21(new ByteArrayInputStream(image)));
        assertArrayEquals(image, term.firmware);
        assertFalse(terminal.isOnUpdateK21());
        UpdateRecorder update = new UpdateRecorder();
        // With the 2000-byte steps the su806 update test implies, a 2000-byte image is one step,
        // hence the lone 100.
        terminal.updateApp(new ByteArrayInputStream(new byte[2000]), update);
        update.await();
        assertEquals("[100] end true", update.toString());
        try {
            // penetrate has no command here and fails with UnsupportedOperationException, not with
            // an SDKException.
            terminal.penetrate(new byte[8]);
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals("Unsupported", e.getMessage());
        }
    }
}
