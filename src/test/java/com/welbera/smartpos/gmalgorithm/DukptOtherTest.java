/*
 * Repeats the DUKPT load from DukptSu806Test after Host.install(false), then checks an X9.19 MAC
 * and a PIN block. The expected MAC is built here with javax.crypto from the IPEK, which is the
 * current key at counter 0. Each MAC or PIN call uses the current KSN and then moves the counter
 * on by one.
 */
package com.welbera.smartpos.gmalgorithm;

import static com.welbera.smartpos.gmalgorithm.DukptSu806Test.IPEK;
import static com.welbera.smartpos.gmalgorithm.DukptSu806Test.KSN;
import static com.welbera.smartpos.gmalgorithm.DukptSu806Test.hex;
import static org.junit.Assert.assertEquals;

import com.welbera.smartpos.ped.MACResult;
import com.welbera.smartpos.ped.Ped;
import com.welbera.utils.StringUtil;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DUKPT through the facade on the other device: the evretec Dukpt over the su806 one, MAC and PIN block included. */
@RunWith(RobolectricTestRunner.class)
public class DukptOtherTest {

    @Test
    public void macPinBlockAndKsn() throws Exception {
        // Runs the other test's setUp(false) to load the IPEK and KSN on this host; it is called
        // by hand because this class has no @Before.
        DukptSu806Test su = new DukptSu806Test();
        su.setUp(false);
        Dukpt dukpt = su.dukpt;
        // at counter 0 the current key is the IPEK: its MAC variant makes an X9.19 MAC, its PIN variant the PIN block
        byte[] key = hex(IPEK);
        // Flipping byte 6 and byte 14, the seventh byte of each 8-byte half, gives the MAC variant
        // of the key.
        key[6] ^= (byte) 0xFF;
        key[14] ^= (byte) 0xFF;
        // Single DES with the left half, because des keeps only the first 8 key bytes.
        byte[] mac = des("DES", Cipher.ENCRYPT_MODE, key, hex("0011223344556677"));
        // Then decrypt with the right half and encrypt with the left half again, which gives the
        // MAC of this single block.
        mac = des("DES", Cipher.ENCRYPT_MODE, key, des("DES", Cipher.DECRYPT_MODE, Arrays.copyOfRange(key, 8, 16), mac));
        MACResult result = dukpt.calculateMAC((byte) 1, (byte) 1, "0011223344556677", null, Ped.MAC_CALCULATION_MODE_MAC_X919, (byte) 0, true);
        // The MAC uses counter 0, so it reports KSN and the current KSN moves to E00001.
        assertEquals(StringUtil.byte2HexStr(mac) + " " + KSN, result.getMAC() + " " + result.getKSN());
        assertEquals("FFFF9876543210E00001", StringUtil.byte2HexStr(dukpt.getCurrentukptKsn((byte) 1)));

        PinResult pin = dukpt.encryptPinblockEcb(1, "041274EDCBA9876F", Ped.DES_TYPE_3DES);
        assertEquals("FFFF9876543210E00001", pin.getKSN());
        assertEquals("FFFF9876543210E00002", StringUtil.byte2HexStr(dukpt.getCurrentukptKsn((byte) 1)));
        // The PIN block is 8 bytes, shown as 16 hex digits.
        assertEquals(16, pin.getPIN().length());
    }

    /**
     * Uses only the first 8 key bytes; callers pass a slice to use another half of the key.
     */
    static byte[] des(String alg, int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(alg + "/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 8), alg));
        return cipher.doFinal(data);
    }
}
