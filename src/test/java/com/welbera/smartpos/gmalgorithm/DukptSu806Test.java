/*
 * Loads the IPEK and KSN into DUKPT index 1 before each test. The tests check key presence, data
 * and PIN encryption, the counting KSN and deletion, and the error codes for a bad index, KCV, KSN
 * or mode. setUp(boolean) is package-visible so that DukptOtherTest can run the same load after
 * Host.install(false).
 */
package com.welbera.smartpos.gmalgorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.ped.Ped;
import com.welbera.utils.StringUtil;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DUKPT through the facade on the su806 device, with the ANSI X9.24 test key (BDK 0123456789ABCDEFFEDCBA9876543210). */
@RunWith(RobolectricTestRunner.class)
public class DukptSu806Test {
    static final String IPEK = "6AC292FAA1315B4D858AB3A3D7D5933A";
    static final String KSN = "FFFF9876543210E00000";
    static final String PAN = "4012345678909";

    Dukpt dukpt;

    @Before
    public void setUp() throws Exception {
        setUp(true);
    }

    void setUp(boolean su806) throws Exception {
        Host.install(su806);
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
        dukpt = new Dukpt();
        // loadDukptKey returns the KSN it stored, which must equal KSN; AF8C07 is passed as the
        // check value.
        assertEquals(KSN, StringUtil.byte2HexStr(dukpt.loadDukptKey((byte) 0, (byte) 1, (byte) 0, hex(KSN), hex(IPEK), hex("AF8C07"))));
    }

    @Test
    public void loadsEncryptsAndCountsTheKsn() throws Exception {
        assertTrue(dukpt.isDukptKeyExist((byte) 1));
        assertFalse(dukpt.isDukptKeyExist((byte) 2));
        // A second argument of 0 encrypts; the call uses counter 0, reports KSN and moves the
        // current KSN to E00001.
        Dukpt.EncryptDataResult result = dukpt.encryptData((byte) 1, (byte) 0, (byte) 2, "00112233445566778899", null);
        assertEquals(KSN, result.getKSN());
        assertEquals("FFFF9876543210E00001", StringUtil.byte2HexStr(dukpt.getCurrentukptKsn((byte) 1)));
        // The PIN block for PIN 1234 and this PAN is made with the next key, at counter 1.
        assertEquals("1B9C1845EB993A7A", Ped.getInstance().encryptPin(1, Ped.KEYS_TYPE_DUKPT, Ped.PAN_FLAG_PAN, PAN.getBytes(), "1234", null, Ped.DES_TYPE_3DES)[0]);

        // Reloading the same IPEK and KSN, here with no check value, lets the decrypt (second
        // argument 1) use the key the encryption used, so the 10 data bytes come back zero-padded
        // to 16.
        assertTrue(dukpt.loadDukptKeyAndKsn((byte) 0, (byte) 1, (byte) 0, hex(KSN), hex(IPEK), null));
        assertEquals("00112233445566778899000000000000", dukpt.encryptData((byte) 1, (byte) 1, (byte) 2, result.getCiphertext(), null).getCiphertext());

        dukpt.delDukptKey((byte) 1);
        assertFalse(dukpt.isDukptKeyExist((byte) 1));
        // Once the key is deleted, the KSN query fails with 85.
        assertEquals("85", assertThrows(PINPADException.class, () -> dukpt.getCurrentukptKsn((byte) 1)).getErrCode());
    }

    @Test
    public void indexKcvAndKsnAreChecked() throws Exception {
        // Index 6 is refused with E1.
        assertEquals("E1", assertThrows(SDKException.class, () -> dukpt.isDukptKeyExist((byte) 6)).getErrCode());
        // A check value of 000000 is refused with 65.
        assertEquals("65", assertThrows(PINPADException.class,
                () -> dukpt.loadDukptKey((byte) 0, (byte) 2, (byte) 0, hex(KSN), hex(IPEK), hex("000000"))).getErrCode());
        // An 8-byte KSN instead of 10 bytes is refused with 7F.
        assertEquals("7F", assertThrows(PINPADException.class,
                () -> dukpt.loadDukptKey((byte) 0, (byte) 2, (byte) 0, hex("FFFF9876543210E0"), hex(IPEK), null)).getErrCode());
        // A second argument of 2 is neither encrypt nor decrypt, and it gives E1.
        assertEquals("E1", assertThrows(SDKException.class, () -> dukpt.encryptData((byte) 1, (byte) 2, (byte) 2, "00", null)).getErrCode());
    }

    /**
     * Hex string to bytes, shared with DukptOtherTest.
     */
    static byte[] hex(String hex) {
        return StringUtil.hexStr2Bytes(hex);
    }
}
