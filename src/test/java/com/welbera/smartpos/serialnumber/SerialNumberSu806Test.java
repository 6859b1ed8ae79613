/*
 * Checks the serial-number facade on the su806: loading the vendor number and terminal type,
 * loading the TUSN key with its KCV, encrypting data, and querying the serial number.
 * loadQueryAndEncrypt holds the whole flow so that the other device's test can reuse it with an
 * expected ciphertext from ecb. The SM4 and DES tests differ only in the algorithm and in that
 * expected value. The permission test denies Host.PRIV_API and checks that loads and the key check
 * report false.
 */
package com.welbera.smartpos.serialnumber;

import android.app.Application;

import com.welbera.smartpos.DeviceMaster;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import host.Host;
import host.TermArea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Serial numbers and the TUSN key through the facade on the su806. */
@RunWith(RobolectricTestRunner.class)
public class SerialNumberSu806Test {
    static final byte MODEL = SerialNumberOperation.TERMINAL_MODEL_X990;
    /**
     * Sixteen ASCII bytes, one SM4 key or the K1K2 halves of a DES key.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes();
    /**
     * Sixteen bytes: one SM4 block or two DES blocks, so no padding is needed.
     */
    static final byte[] DATA = "0011223344556677".getBytes();
    private TermArea term;
    private Application app;

    @Before
    public void setUp() {
        term = Host.install(true).term;
        app = RuntimeEnvironment.getApplication();
        DeviceMaster.getInstance().init(app);
    }

    static byte[] ecb(String transformation, String algorithm, byte[] key, byte[] data) throws Exception {
        // The BouncyCastle provider is passed directly so the SM4 transformation can be resolved.
        Cipher cipher = Cipher.getInstance(transformation, new BouncyCastleProvider());
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
        return cipher.doFinal(data);
    }

    /** Loads the vendor number and the key (with its KCV), then queries and encrypts. */
    static void loadQueryAndEncrypt(TermArea term, byte algorithm, byte[] expected) throws Exception {
        SerialNumberOperation serial = SerialNumberOperation.getInstance();
        assertTrue(serial.loadVnAndTerminalType(MODEL, "81".getBytes(), "X990".getBytes()));
        assertEquals("81", term.vendorNumber);
        assertFalse(serial.isEncryptKeyExist());
        // The KCV is the first 4 bytes of TermArea.encrypt over 16 zero bytes under KEY, computed
        // the same way the simulated terminal does.
        byte[] kcv = Arrays.copyOf(TermArea.encrypt(algorithm, KEY, new byte[16]), 4);
        // A KCV of four zero bytes does not match, so the load returns false rather than throwing,
        // and a later load with the right KCV still succeeds.
        assertFalse(serial.loadEnctyptSnKey(MODEL, algorithm, "WB2025000042".getBytes(), KEY, new byte[4]));
        assertTrue(serial.loadEnctyptSnKey(MODEL, algorithm, "WB2025000042".getBytes(), KEY, kcv));
        assertTrue(serial.isEncryptKeyExist());
        assertArrayEquals(expected, serial.getEncryptedSn(MODEL, algorithm, DATA));
        // The random part of the answer has the length passed as the last argument.
        TerminalSerialNumberInfo info = serial.queryTerminalSn(MODEL, (byte) 8);
        assertEquals(TerminalSerialNumberInfo.SUCCESS, info.getRet());
        assertEquals("WB2025000042", info.getSN());
        assertEquals(8, info.getRandom().length);
    }

    @Test
    public void sm4Key() throws Exception {
        loadQueryAndEncrypt(term, SerialNumberOperation.ALGORITHM_IDENTIFIES_SM4, ecb("SM4/ECB/NoPadding", "SM4", KEY, DATA));
    }

    @Test
    public void desKey() throws Exception {
        // The 16-byte KEY becomes the 24-byte K1K2K1 that the JDK's DESede needs.
        byte[] key = Arrays.copyOf(KEY, 24);
        System.arraycopy(KEY, 0, key, 16, 8);
        loadQueryAndEncrypt(term, SerialNumberOperation.ALGORITHM_IDENTIFIES_DES, ecb("DESede/ECB/NoPadding", "DESede", key, DATA));
    }

    @Test
    public void loadingNeedsThePermission() throws Exception {
        // Without the permission each load returns false and no key is reported.
        shadowOf(app).denyPermissions(Host.PRIV_API);
        SerialNumberOperation serial = SerialNumberOperation.getInstance();
        byte[] kcv = Arrays.copyOf(TermArea.encrypt((byte) 1, KEY, new byte[16]), 4);
        assertFalse(serial.loadEnctyptSnKey(MODEL, (byte) 1, "WB2025000042".getBytes(), KEY, kcv));
        assertFalse(serial.loadVnAndTerminalType(MODEL, "81".getBytes(), "X990".getBytes()));
        assertFalse(serial.isEncryptKeyExist());
    }
}
