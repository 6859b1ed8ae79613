/*
 * Checks DeviceMaster after Host.install(true). Init succeeds, keeps the application as its
 * context and reports the same version name and code as on the other device, while the RAM and
 * device-state queries throw UnsupportedOperationException.
 */
package com.welbera.smartpos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The facade DeviceMaster on the su806: init, versions; the other device's queries are refused. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMasterSu806Test {
    @Test
    public void initBindsTheServiceAndTellsTheVersion() {
        Host.install(true);
        DeviceMaster master = DeviceMaster.getInstance();
        assertTrue(master.init(RuntimeEnvironment.getApplication()));
        assertSame(RuntimeEnvironment.getApplication(), master.getContext());
        assertEquals("V1.0.3_20221118152516", master.getApiVersionName());
        assertEquals(3, master.getApiVersionCode());
        // Both refusals are checked after a successful init, so init alone does not make these
        // queries available.
        assertThrows(UnsupportedOperationException.class, master::get_RAM_status);
        assertThrows(UnsupportedOperationException.class, () -> master.getDeviceState(1));
    }
}
