package com.welbera.smartpos.printer;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The facade's printing API on the su806. */
@RunWith(RobolectricTestRunner.class)
public class PrinterApiSu806Test extends PrinterApiJobs {
    @Override
    protected boolean su806() {
        return true;
    }
}
