/*
 * Runs the facade Ped's key, MAC, encryption and PIN checks with the host installed for the
 * non-su806 device. It borrows the constants, the JDK cipher helpers and the key setup of
 * PedSu806Test. setUp builds a PedSu806Test, runs its setUp(false) and keeps the Ped it made.
 * After that, master key 1 holds MASTER and index 1 of work key types 1 to 3 holds WORK, just as
 * on the su806. Expected values come from the JDK through des3, so each assertion compares the
 * device path against a plain software result.
 */
package com.welbera.smartpos.ped;

import static com.welbera.smartpos.ped.PedSu806Test.MASTER;
import static com.welbera.smartpos.ped.PedSu806Test.PAN;
import static com.welbera.smartpos.ped.PedSu806Test.WORK;
import static com.welbera.smartpos.ped.PedSu806Test.des3;
import static com.welbera.smartpos.ped.PedSu806Test.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.welbera.exception.SDKException;
import com.welbera.utils.StringUtil;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The facade Ped on the other device: the evretec Ped over the su806 one. */
@RunWith(RobolectricTestRunner.class)
public class PedOtherTest {
    Ped ped;

    @Before
    public void setUp() throws Exception {
        PedSu806Test su = new PedSu806Test();
        // The overload taking a flag picks the other device; ped is only assigned inside it, so
        // the field is read afterwards.
        su.setUp(false);
        ped = su.ped;
    }

    @Test
    public void keysMacAndEncryption() throws Exception {
        // Both ways of getting a check value must agree for master key 1, which setUp loaded in
        // plain form from MASTER.
        assertArrayEquals(ped.calculateKeyCheckValue(MASTER), ped.calculateKeyKCV((byte) 1, Ped.KEY_TYPE_MASTER_KEY));
        String cipherKey = StringUtil.byte2HexStr(des3(Cipher.ENCRYPT_MODE, hex(MASTER), WORK));
        // cipherKey is WORK encrypted under master key 1, so loading it as master key 2 under KEK
        // index 1 stores WORK in plain form.
        assertTrue(ped.loadEncryptMKey(Ped.KEK_TYPE_MASTER_ENCTYPT_MASTER, (byte) 2, cipherKey, 1, null, false));
        // master key 2 is WORK, and the data key 3 under it is MASTER
        assertTrue(ped.loadTWK((byte) 2, Ped.WORK_KEY_TYPE_DATA_KEY, (byte) 3, StringUtil.byte2HexStr(des3(Cipher.ENCRYPT_MODE, WORK, hex(MASTER))), null));
        byte[] data = hex("00112233445566778899AABBCCDDEEFF");
        assertArrayEquals(des3(Cipher.ENCRYPT_MODE, hex(MASTER), data),
                ped.desEncByWKey((byte) 3, Ped.WORK_KEY_TYPE_DATA_KEY, Ped.ENCRYPT_MODE_ECB_ENCRYPT, Ped.DES_TYPE_3DES, data, null));
        // Decrypting with DES key index 1 recovers data that the JDK encrypted under WORK, which
        // shows that this index holds the work key that setUp loaded.
        assertArrayEquals(data, ped.DESComputation(Ped.DES_COMPUTATATION_KEY_TYPE_DES, (byte) 1, Ped.DES_TYPE_3DES,
                Ped.DES_ALGORITHM_MODE_DECRYPT, des3(Cipher.ENCRYPT_MODE, WORK, data)));
        // The ECB MAC is the XOR of the two 8-byte blocks, 3DES-encrypted under WORK; for example,
        // byte 0 of xor is 0x00 ^ 0x88 = 0x88.
        byte[] xor = new byte[8];
        for (int i = 0; i < 16; i++) xor[i % 8] ^= data[i];
        assertEquals(StringUtil.byte2HexStr(des3(Cipher.ENCRYPT_MODE, WORK, xor)),
                ped.calculateMAC((byte) 1, Ped.MAC_CALCULATION_MODE_ECB, StringUtil.byte2HexStr(data), null, Ped.DES_TYPE_3DES, null).getMAC());
        // Master index 0 is refused with SDKException code E1.
        assertEquals("E1", assertThrows(SDKException.class, () -> ped.loadTWK((byte) 0, Ped.WORK_KEY_TYPE_DATA_KEY, (byte) 3, cipherKey, null)).getErrCode());
        assertThrows(UnsupportedOperationException.class, () -> ped.loadKEK((byte) 0, (byte) 1, new byte[3], new byte[128]));
    }

    @Test
    public void pinBlockAndPinEntry() throws Exception {
        String block = ped.encryptPIN(1, Ped.KEYS_TYPE_MK_SK, Ped.PAN_FLAG_PAN, PAN.getBytes(), "1234", null, Ped.DES_TYPE_3DES);
        // Decrypting gives ISO format 0: 041234FFFFFFFFFF XOR 0000401234567890 (the 12 PAN digits
        // before the check digit) = 041274EDCBA9876F, where for example 0x34 ^ 0x40 = 0x74.
        assertEquals("041274EDCBA9876F", StringUtil.byte2HexStr(des3(Cipher.DECRYPT_MODE, WORK, hex(block))));
        List<String> events = new ArrayList<>();
        Bundle param = new Bundle();
        param.putString("pan", PAN);
        // The PIN is queued in the simulated PIN service before entry starts; startPinInput then
        // plays it out through the listener.
        Host.sunSdk.pinService.enter("1234");
        ped.startPinInput(RuntimeEnvironment.getApplication(), 1, param, PedSu806Test.listener(events));
        // Four input events and "confirm" come first, so index 5 is the PIN block; online entry
        // yields the same block as encryptPIN.
        assertEquals(block, events.get(5));
    }
}
