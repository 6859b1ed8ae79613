/*
 * Runs the shared SM4 serial-number flow from SerialNumberSu806Test with the host installed for
 * the non-su806 device. It then checks that the terminal model stored by that flow is reported
 * back by queryTerminalSn.
 */
package com.welbera.smartpos.serialnumber;

import com.welbera.smartpos.DeviceMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.TermArea;

import static org.junit.Assert.assertEquals;

/** Serial numbers and the TUSN key through the facade on the other device. */
@RunWith(RobolectricTestRunner.class)
public class SerialNumberOtherTest {

    @Test
    public void sm4Key() throws Exception {
        TermArea term = Host.install(false).term;
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
        // The expected ciphertext is computed with BouncyCastle SM4 in ECB mode and passed into
        // the shared flow.
        SerialNumberSu806Test.loadQueryAndEncrypt(term, SerialNumberOperation.ALGORITHM_IDENTIFIES_SM4,
                SerialNumberSu806Test.ecb("SM4/ECB/NoPadding", "SM4", SerialNumberSu806Test.KEY, SerialNumberSu806Test.DATA));
        // The model text "X990" stored during the flow is what the query reports.
        assertEquals("X990", SerialNumberOperation.getInstance().queryTerminalSn(SerialNumberSu806Test.MODEL, (byte) 4).getTerminalModel());
    }
}
