/*
 * Checks that the echo device lookup fails until DeviceMaster is initialised with the application,
 * and succeeds once that has happened.
 */
package com.evretec.command;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evretec.smartposapi.DeviceMaster;

import host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbsTransferTest {

    @Test
    public void echoFindsTheDeviceOnceTheServiceIsBound() {
        Host.install(false);
        // No service is bound before init, so the lookup reports false.
        assertFalse(AbsTransfer.getInstance().getDeviceInfoForTestEcho());
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(AbsTransfer.getInstance().getDeviceInfoForTestEcho());
    }
}
