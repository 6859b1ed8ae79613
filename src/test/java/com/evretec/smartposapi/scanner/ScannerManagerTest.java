/*
 * Takes the scanner singleton from an unbound state to a finished scan. isSupport must throw
 * before DeviceMaster.init and return true after it. A code placed on the host scanner reaches the
 * listener, and the scanner then powers itself off.
 */
package com.evretec.smartposapi.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evretec.exception.SDKException;
import com.welbera.smartposapi.DeviceMaster;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerManagerTest {

    @Test
    public void readsTheCodeAfterPowerOnThroughItsListener() throws Exception {
        Host.install(false);
        ScannerManager scanner = ScannerManager.getInstance();
        try {
            // With no bound service the call throws an SDKException whose code is the first
            // element of ERR_UNKNOWN.
            scanner.isSupport();
            fail("no service before DeviceMaster.init");
        } catch (SDKException e) {
            assertEquals(SDKException.ERR_UNKNOWN[0], e.getErrCode());
        }

        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(scanner.isSupport());
        Host.scanner.present("6901234567892");
        // Either callback releases the latch, so an error fails at the code check instead of
        // hanging the test.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> code = new AtomicReference<>();
        scanner.startListeningScanCallbacks(new ScannerManager.OnScanResultCallback() {
            public void onResult(byte[] result) {
                code.set(new String(result));
                done.countDown();
            }

            public void onError(SDKException e) {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("6901234567892", code.get());
        // Polls up to 50 times at 20 ms, about one second, for the power-off that follows the
        // delivered result.
        for (int i = 0; i < 50 && Host.scanner.isPowered(); i++) {
            Thread.sleep(20);
        }
        assertFalse(Host.scanner.isPowered());
    }
}
