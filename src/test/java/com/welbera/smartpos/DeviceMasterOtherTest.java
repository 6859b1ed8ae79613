/*
 * Checks DeviceMaster after Host.install(false). After init it reports the API version, RAM and
 * storage summaries, and device states. The test keeps the printer area from the same install, so
 * changing that area between queries changes the printer state DeviceMaster reports.
 */
package com.welbera.smartpos;

import com.evretec.smartposapi.DeviceState;
import com.welbera.smartposapi.printer.PrintRespCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.PrinterArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The facade DeviceMaster on the other device: init, versions, memory, storage and device states. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMasterOtherTest {
    @Test
    public void initVersionsMemoryStorageAndStates() {
        PrinterArea printer = Host.install(false).printer;
        DeviceMaster master = DeviceMaster.getInstance();
        assertTrue(master.init(RuntimeEnvironment.getApplication()));
        assertEquals("V1.0.3_20221118152516", master.getApiVersionName());
        assertEquals(3, master.getApiVersionCode());
        assertTrue(master.get_RAM_status().contains("totalMem="));
        assertTrue(master.get_storage_space().contains("total="));
        assertEquals(5, master.getAllDeviceStates().size());
        assertEquals(PrintRespCode.PRINT_SUCCESS.ordinal(), master.getDeviceState(DeviceState.DEVICE_PRINTER).getState());
        // Emptying the fake printer's paper is enough to move the printer state from the success
        // ordinal to the paper-lack ordinal on the next query.
        printer.paperRows = 0;
        assertEquals(PrintRespCode.PRINT_PAPER_LACK.ordinal(), master.getDeviceState(DeviceState.DEVICE_PRINTER).getState());
        // An id that matches no device gives null rather than an exception.
        assertNull(master.getDeviceState(99));
    }
}
