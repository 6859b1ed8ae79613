/*
 * Checks the facade Ped on the su806 against values computed with JDK ciphers. The checks cover
 * key loading and KCVs, error codes for bad indexes and types, the X9.19, X9.9 and ECB MACs, ECB
 * and CBC work-key encryption, ISO format 0 PIN blocks, PIN entry through the simulated PIN
 * service, and touch-screen commands. setUp(boolean) installs the host and loads master key 1 and
 * work keys of types 1 to 3 at index 1, and each test starts from that key state. The static
 * constants and helpers (MASTER, WORK, PAN, des3, hex, listener) are also reused by the tests for
 * the other device.
 */
package com.welbera.smartpos.ped;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.pinservice.OperationPinListener;
import com.welbera.utils.StringUtil;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Keys, MAC, encryption and PIN through the facade Ped on the su806 device; the JDK gives the expected values. */
@RunWith(RobolectricTestRunner.class)
public class PedSu806Test {
    /**
     * A double-length key written as 32 hex digits; it is loaded in plain form as master key 1.
     */
    static final String MASTER = "0123456789ABCDEFFEDCBA9876543210";
    /**
     * The plain work key; it reaches the device only encrypted under MASTER, so the device must
     * decrypt it correctly for any later check to pass.
     */
    static final byte[] WORK = hex("1C4F8A2B3D5E6F7081929384A5B6C7D8");
    /**
     * Thirteen digits; PIN blocks use the 12 digits before the final check digit.
     */
    static final String PAN = "4012345678909";
    /**
     * Eleven bytes, so the MAC tests zero-pad it to two 8-byte blocks.
     */
    static final String DATA = "4D41432074686973203130";

    Ped ped;

    @Before
    public void setUp() throws Exception {
        setUp(true);
    }

    /**
     * Host.install selects which device the simulated SDK acts as, and DeviceMaster.init runs
     * before Ped.getInstance is used.
     */
    void setUp(boolean su806) throws Exception {
        Host.install(su806);
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
        ped = Ped.getInstance();
        assertTrue(ped.loadMKey(Ped.KEK_TYPE_UNENCTYPT_MASTER, (byte) 1, MASTER, 0, 2, null, false));
        // Each of work key types 1, 2 and 3 gets WORK at index 1, loaded as ciphertext under
        // master key 1.
        for (byte type = 1; type <= 3; type++) {
            assertTrue(ped.loadWorkKeyByIdx((byte) 1, type, (byte) 1, StringUtil.byte2HexStr(des3(Cipher.ENCRYPT_MODE, hex(MASTER), WORK)), null));
        }
    }

    @Test
    public void loadsChecksAndDeletesKeys() throws Exception {
        // The full 8-byte KCV here is MASTER's 3DES encryption of a zero block.
        assertArrayEquals(des3(Cipher.ENCRYPT_MODE, hex(MASTER), new byte[8]), ped.calculateKeyKCV((byte) 1, Ped.KEY_TYPE_MASTER_KEY));
        // Eight hex characters give the first 4 bytes of WORK's encryption of zeros; loadMKey uses
        // them to check the key it decrypts.
        String kcv = StringUtil.byte2HexStr(des3(Cipher.ENCRYPT_MODE, WORK, new byte[8])).substring(0, 8);
        String cipherKey = StringUtil.byte2HexStr(des3(Cipher.ENCRYPT_MODE, hex(MASTER), WORK));
        assertTrue(ped.loadMKey(Ped.KEK_TYPE_MASTER_ENCTYPT_MASTER, (byte) 2, cipherKey, 1, 1, kcv, false));
        assertTrue(ped.isKeyExist(Ped.KEY_TYPE_MASTER_KEY, 2));
        // A KCV that does not match makes the load fail with PINPADException code 65, and the next
        // assertion shows that no key was stored at index 9.
        assertEquals("65", assertThrows(PINPADException.class,
                () -> ped.loadWorkKeyByIdx((byte) 2, Ped.WORK_KEY_TYPE_MAC_KEY, (byte) 9, cipherKey, "00000000")).getErrCode());
        assertFalse(ped.isKeyExist(Ped.WORK_KEY_TYPE_MAC_KEY, 9));

        // the facade's AES delete type (2) deletes the AES master key, not the DES one
        assertTrue(ped.loadMKey(Ped.KEK_TYPE_UNENCTYPT_MASTER, (byte) 1, MASTER, 0, 6, null, false));
        assertTrue(ped.deleteMasterKey((byte) 1, Ped.DELETE_KEY_TYPE_AES));
        assertFalse(ped.isKeyExist(Ped.KEY_TYPE_AES_MASTER_KEY, 1));
        // Deleting the DES master key succeeds once; deleting the same index again throws code 51.
        assertTrue(ped.deleteMasterKey((byte) 1));
        assertEquals("51", assertThrows(PINPADException.class, () -> ped.deleteMasterKey((byte) 1)).getErrCode());
        // Formatting clears work keys as well, so the MAC key that setUp loaded at index 1 is
        // gone.
        assertTrue(ped.formatKeyArea());
        assertFalse(ped.isKeyExist(Ped.WORK_KEY_TYPE_MAC_KEY, 1));
    }

    @Test
    public void keyIndexAndTypeAreChecked() throws Exception {
        // These three are rejected in the facade with code E1: master index 0, work key type 4 and
        // index 101.
        assertEquals("E1", assertThrows(SDKException.class, () -> ped.loadPlainDesKey((byte) 0, MASTER)).getErrCode());
        assertEquals("E1", assertThrows(SDKException.class, () -> ped.loadWorkKeyByIdx((byte) 1, (byte) 4, (byte) 1, MASTER, null)).getErrCode());
        assertEquals("E1", assertThrows(SDKException.class, () -> ped.calculateKeyKCV((byte) 101, Ped.KEY_TYPE_MASTER_KEY)).getErrCode());
        // Master index 7 was never loaded, so the pinpad answers 51, the same code as deleting an
        // absent master key.
        assertEquals("51", assertThrows(PINPADException.class,
                () -> ped.loadWorkKeyByIdx((byte) 7, Ped.WORK_KEY_TYPE_MAC_KEY, (byte) 1, MASTER, null)).getErrCode());
        // An SM4 MAC key type under DES master key 1 is refused with 5A.
        assertEquals("5A", assertThrows(PINPADException.class,
                () -> ped.loadWorkKeyByIdx((byte) 1, Ped.WORK_KEY_TYPE_SM4_MAC_KEY, (byte) 1, MASTER, null)).getErrCode());
    }

    @Test
    public void macsAreThoseOfTheJdk() throws Exception {
        // DATA is zero-padded from 11 to 16 bytes, matching the padding that the device MAC
        // applies.
        byte[] padded = Arrays.copyOf(hex(DATA), 16);
        // For X9.19, single-DES CBC runs under the left half of WORK; its last block is then
        // DES-decrypted under the right half and encrypted again under the left half.
        byte[] left = crypt("DES/CBC/NoPadding", Cipher.ENCRYPT_MODE, Arrays.copyOf(WORK, 8), new byte[8], padded);
        byte[] x919 = crypt("DES/ECB/NoPadding", Cipher.DECRYPT_MODE, Arrays.copyOfRange(WORK, 8, 16), null, Arrays.copyOfRange(left, 8, 16));
        x919 = crypt("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, Arrays.copyOf(WORK, 8), null, x919);
        assertEquals(StringUtil.byte2HexStr(x919), ped.calculateMAC((byte) 1, Ped.MAC_CALCULATION_MODE_MAC_X919, DATA, null, Ped.DES_TYPE_3DES).getMAC());
        // For the X9.9 mode the expected value is the last block of a full 3DES CBC over the
        // padded data.
        byte[] x99 = crypt("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, key24(WORK), new byte[8], padded);
        assertEquals(StringUtil.byte2HexStr(Arrays.copyOfRange(x99, 8, 16)),
                ped.calculateMAC((byte) 1, Ped.MAC_CALCULATION_MODE_MAC_X99, DATA, null, Ped.DES_TYPE_3DES).getMAC());
        byte[] xor = new byte[8];
        for (int i = 0; i < 16; i++) xor[i % 8] ^= padded[i];
        assertEquals(StringUtil.byte2HexStr(des3(Cipher.ENCRYPT_MODE, WORK, xor)),
                ped.calculateMAC((byte) 1, Ped.MAC_CALCULATION_MODE_ECB, DATA, null, Ped.DES_TYPE_3DES).getMAC());
        // The CBC MAC mode is refused with E1 on this device.
        assertEquals("E1", assertThrows(SDKException.class,
                () -> ped.calculateMAC((byte) 1, Ped.MAC_CALCULATION_MODE_MAC_CBC, DATA, null, Ped.DES_TYPE_3DES)).getErrCode());
    }

    @Test
    public void workKeyEncryptionIsThatOfTheJdk() throws Exception {
        byte[] data = hex("00112233445566778899AABBCCDDEEFF");
        byte[] iv = hex("0102030405060708");
        byte[] ecb = des3(Cipher.ENCRYPT_MODE, WORK, data);
        // ECB, CBC encryption with the IV, and CBC decryption back to the input are each checked
        // against the JDK.
        assertArrayEquals(ecb, ped.desEncByWKey((byte) 1, Ped.WORK_KEY_TYPE_DATA_KEY, Ped.ENCRYPT_MODE_ECB_ENCRYPT, Ped.DES_TYPE_3DES, data, null));
        byte[] cbc = crypt("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, key24(WORK), iv, data);
        assertArrayEquals(cbc, ped.desEncByWKey((byte) 1, Ped.WORK_KEY_TYPE_DATA_KEY, Ped.ENCRYPT_MODE_CBC_ENCRYPT, Ped.DES_TYPE_3DES, data, iv));
        assertArrayEquals(data, ped.desEncByWKey((byte) 1, Ped.WORK_KEY_TYPE_DATA_KEY, Ped.ENCRYPT_MODE_CBC_DECRYPT, Ped.DES_TYPE_3DES, cbc, iv));
        // Both the DES and the TMS key types at index 1 resolve to WORK.
        assertArrayEquals(ecb, ped.DESComputation(Ped.DES_COMPUTATATION_KEY_TYPE_DES, (byte) 1, Ped.DES_TYPE_3DES, Ped.DES_ALGORITHM_MODE_ENCRYPT, data));
        assertArrayEquals(data, ped.DESComputation(Ped.DES_COMPUTATATION_KEY_TYPE_TMS, (byte) 1, Ped.DES_TYPE_3DES, Ped.DES_ALGORITHM_MODE_DECRYPT, ecb));
        // Both getRandom overloads return the length that was asked for.
        assertEquals(200, ped.getRandom(200).length);
        assertEquals(8, ped.getRandom((byte) 8).length);
    }

    @Test
    public void pinBlockIsIsoFormat0UnderThePinKey() throws Exception {
        // result[0] is the encrypted block and result[1] a field of 20 zeros; the five-argument
        // encryptPIN returns the same block.
        String[] result = ped.encryptPin(1, Ped.KEYS_TYPE_MK_SK, Ped.PAN_FLAG_PAN, PAN.getBytes(), "1234", null, Ped.DES_TYPE_3DES);
        assertEquals("041274EDCBA9876F", StringUtil.byte2HexStr(des3(Cipher.DECRYPT_MODE, WORK, hex(result[0]))));
        assertEquals("00000000000000000000", result[1]);
        assertEquals(result[0], ped.encryptPIN(1, Ped.KEYS_TYPE_MK_SK, Ped.PAN_FLAG_PAN, PAN.getBytes(), "1234"));
    }

    @Test
    public void pinEntryThroughThePinPadService() throws Exception {
        List<String> events = new ArrayList<>();
        Bundle param = new Bundle();
        param.putString("pan", PAN);
        // Six digits give six progress events, "confirm", and the block at index 7; it decrypts to
        // 06123456FFFFFFFF XOR 0000401234567890 = 06127444CBA9876F.
        Host.sunSdk.pinService.enter("123456");
        ped.startPinInput(RuntimeEnvironment.getApplication(), 1, param, listener(events));
        assertEquals("[input 1/6, input 2/6, input 3/6, input 4/6, input 5/6, input 6/6, confirm]", events.subList(0, 7).toString());
        assertEquals("06127444CBA9876F", StringUtil.byte2HexStr(des3(Cipher.DECRYPT_MODE, WORK, hex(events.get(7)))));
        // The touch-screen state bytes read all zero after PIN entry.
        assertArrayEquals(new byte[]{0, 0, 0}, ped.getTouchScreenState());

        events.clear();
        // With isOnline false the listener receives the ASCII PIN bytes rather than a block, so
        // index 5 holds 34333231.
        param.putBoolean("isOnline", false);
        Host.sunSdk.pinService.enter("4321");
        ped.startPinInput(RuntimeEnvironment.getApplication(), 1, param, listener(events));
        assertEquals(StringUtil.byte2HexStr("4321".getBytes()), events.get(5));

        events.clear();
        // With no PIN queued, entry stays open and sends no events until cancelPinRequest delivers
        // onCancel; a second cancel has nothing pending and returns false.
        ped.startPinInput(RuntimeEnvironment.getApplication(), 1, param, listener(events));
        assertTrue(events.isEmpty());
        assertTrue(ped.cancelPinRequest());
        assertEquals("[cancel]", events.toString());
        assertFalse(ped.cancelPinRequest());
    }

    @Test
    public void touchScreenCommands() throws Exception {
        // The state goes from 0,1,1 while the screen is taken over to 0,0,1 after release, so
        // release clears only the middle byte.
        assertTrue(ped.takeoverTouchScreen(new byte[]{4, 6}, 30, (byte) 0));
        assertTrue(ped.switchInterruptTouchScreen(1));
        assertArrayEquals(new byte[]{0, 1, 1}, ped.getTouchScreenState());
        assertTrue(ped.releaseTouchScreen());
        assertArrayEquals(new byte[]{0, 0, 1}, ped.getTouchScreenState());
        // An interrupt switch value of 2 is refused with E1.
        assertEquals("E1", assertThrows(SDKException.class, () -> ped.switchInterruptTouchScreen(2)).getErrCode());
        assertArrayEquals("0123456789".getBytes(), ped.touchScreenPinpad((byte) 0, 10, new byte[40]));
    }

    /**
     * Records each callback as a string in order; onConfirm adds two entries, "confirm" and then
     * the PIN hex, which is why the tests read the PIN at the index just after "confirm".
     */
    static OperationPinListener listener(List<String> events) {
        return new OperationPinListener() {
            public void onInput(int len, int total) {
                events.add("input " + len + "/" + total);
            }

            public void onConfirm(byte[] pin, boolean isNullPin) {
                events.add("confirm");
                events.add(StringUtil.byte2HexStr(pin));
            }

            public void onCancel() {
                events.add("cancel");
            }

            public void onError(int errorCode) {
                events.add("error " + errorCode);
            }
        };
    }

    /**
     * The JDK's DESede needs 24 bytes, so the 16-byte key K1K2 becomes K1K2K1, with bytes 0 to 7
     * copied to 16 to 23.
     */
    static byte[] key24(byte[] key) {
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        return k;
    }

    /**
     * ECB without padding, so data must be a whole number of 8-byte blocks or doFinal throws.
     */
    static byte[] des3(int mode, byte[] key, byte[] data) throws Exception {
        return crypt("DESede/ECB/NoPadding", mode, key24(key), null, data);
    }

    /**
     * The key algorithm is the text before the first slash, for example "DESede" from
     * "DESede/CBC/NoPadding"; a null iv means the cipher is set up with no IV.
     */
    static byte[] crypt(String transformation, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec spec = new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/')));
        if (iv == null) {
            cipher.init(mode, spec);
        } else {
            cipher.init(mode, spec, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    static byte[] hex(String hex) {
        return StringUtil.hexStr2Bytes(hex);
    }
}
