/*
 * Loads a plain master key and three work keys encrypted under it, then runs the key check value,
 * MAC, data encryption, PIN block, PIN pad and DUKPT calls of Ped and Dukpt. Each result is
 * printed beside the value des3 computes with the JDK cipher for the same key and data. The work
 * key is encrypted with the JDK before it is loaded, so every work-key result can be checked
 * against WORK in the clear. The PIN pad's listener decrypts the block itself and removes the PAN
 * field, showing the clear PIN field.
 */
package example;

import android.content.Context;
import android.os.Bundle;

import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartpos.gmalgorithm.Dukpt;
import com.welbera.smartpos.ped.Ped;
import com.welbera.smartpos.pinservice.OperationPinListener;
import com.welbera.utils.StringUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import host.Host;

/**
 * Keys, MAC, encryption, PIN entry and DUKPT through the facade, each result beside the one the
 * JDK gives for the same key and data: ./run main example.PedExample [PIN] (DEVICE=other ./run ... too).
 */
public class PedExample {
    /**
     * Both keys are 16 bytes, given as hex, and des3 extends them to three-key form.
     */
    static final String MASTER = "0123456789ABCDEFFEDCBA9876543210";
    static final String WORK = "1C4F8A2B3D5E6F7081929384A5B6C7D8";
    static final String PAN = "4012345678909";

    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceMaster.getInstance().init(context);
        Ped ped = Ped.getInstance();
        // WORK is encrypted under MASTER with the JDK, so the loads below deliver it the way a key
        // sent under master 1 arrives.
        String cipherWork = StringUtil.byte2HexStr(des3(Cipher.ENCRYPT_MODE, MASTER, hex(WORK)));
        System.out.println("loadMKey plain 3DES master 1: " + ped.loadMKey(Ped.KEK_TYPE_UNENCTYPT_MASTER, (byte) 1, MASTER, 0, 2, null, false));
        // Compared with 3DES of eight zero bytes under MASTER.
        System.out.println("calculateKeyKCV: " + StringUtil.byte2HexStr(ped.calculateKeyKCV((byte) 1, Ped.KEY_TYPE_MASTER_KEY))
                + ", JDK " + StringUtil.byte2HexStr(des3(Cipher.ENCRYPT_MODE, MASTER, new byte[8])));
        // All three types are loaded at index 1 from the same ciphertext, so the data, PIN and MAC
        // calls below all use WORK.
        for (byte type : new byte[]{Ped.WORK_KEY_TYPE_DATA_KEY, Ped.WORK_KEY_TYPE_PIN_KEY, Ped.WORK_KEY_TYPE_MAC_KEY}) {
            System.out.println("loadWorkKeyByIdx type " + type + " (sent under master 1): " + ped.loadWorkKeyByIdx((byte) 1, type, (byte) 1, cipherWork, null));
        }
        // Index 2 is never loaded, so it shows the absent case.
        System.out.println("isKeyExist MAC key 1: " + ped.isKeyExist(Ped.WORK_KEY_TYPE_MAC_KEY, 1) + ", 2: " + ped.isKeyExist(Ped.WORK_KEY_TYPE_MAC_KEY, 2));

        String data = "00112233445566778899AABBCCDDEEFF";
        // The reference MAC XORs the two 8-byte halves and encrypts the result once:
        // 0011223344556677 XOR 8899AABBCCDDEEFF gives 8888888888888888.
        byte[] xor = Arrays.copyOf(hex(data), 8);
        for (int i = 0; i < 8; i++) xor[i] ^= hex(data)[8 + i];
        System.out.println("calculateMAC ECB: " + ped.calculateMAC((byte) 1, Ped.MAC_CALCULATION_MODE_ECB, data, null, Ped.DES_TYPE_3DES).getMAC()
                + ", JDK " + StringUtil.byte2HexStr(des3(Cipher.ENCRYPT_MODE, WORK, xor)));
        System.out.println("desEncByWKey ECB: " + StringUtil.byte2HexStr(ped.desEncByWKey((byte) 1, Ped.WORK_KEY_TYPE_DATA_KEY,
                Ped.ENCRYPT_MODE_ECB_ENCRYPT, Ped.DES_TYPE_3DES, hex(data), null)) + ", JDK " + StringUtil.byte2HexStr(des3(Cipher.ENCRYPT_MODE, WORK, hex(data))));
        System.out.println("getRandom(8): " + StringUtil.byte2HexStr(ped.getRandom(8)));
        try {
            // Only an SDKException is caught, so if the load succeeds nothing is printed.
            ped.loadPlainDesKey((byte) 0, MASTER);
        } catch (SDKException e) {
            System.out.println("loadPlainDesKey index 0: SDKException " + e.getErrCode() + " " + e.getMessage());
        }

        String block = ped.encryptPIN(1, Ped.KEYS_TYPE_MK_SK, Ped.PAN_FLAG_PAN, PAN.getBytes(), "1234");
        // The block is printed as hex, so hex() turns it back into bytes for the JDK decryption.
        System.out.println("encryptPIN 1234: " + block + ", JDK-decrypted " + StringUtil.byte2HexStr(des3(Cipher.DECRYPT_MODE, WORK, hex(block))));
        // The PIN is queued before startPinInput: the first argument if there is one, else 123456.
        Host.sunSdk.pinService.enter(args.length > 0 ? args[0] : "123456");
        Bundle param = new Bundle();
        param.putString("pan", PAN);
        ped.startPinInput(context, 1, param, new OperationPinListener() {
            public void onInput(int len, int total) {
                System.out.println("PIN pad: digit " + len + " of " + total);
            }

            public void onConfirm(byte[] pinBlock, boolean isNullPin) {
                byte[] clear = des3(Cipher.DECRYPT_MODE, WORK, pinBlock);
                // The ISO 9564 format 0 PAN field: four zeros and the 12 digits before the check
                // digit. Here PAN has 13 digits, so substring(0, 12) gives 401234567890 and the
                // field is 0000401234567890.
                byte[] pan = hex("0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1));
                // XOR with the PAN field leaves the PIN field: length nibble, digits and F
                // padding.
                for (int i = 0; i < 8; i++) clear[i] ^= pan[i];
                System.out.println("PIN pad: block " + StringUtil.byte2HexStr(pinBlock) + ", JDK-decrypted and PAN removed "
                        + StringUtil.byte2HexStr(clear) + " (length, PIN, F padding)");
            }

            public void onCancel() {
                System.out.println("PIN pad: cancelled");
            }

            public void onError(int errorCode) {
                System.out.println("PIN pad: error " + errorCode);
            }
        });

        Dukpt dukpt = Dukpt.getInstance();
        byte[] ksn = dukpt.loadDukptKey((byte) 0, (byte) 1, (byte) 0, hex("FFFF9876543210E00000"), hex("6AC292FAA1315B4D858AB3A3D7D5933A"), null);
        System.out.println("loadDukptKey (IPEK of the ANSI X9.24 test key): KSN " + StringUtil.byte2HexStr(ksn) + ", exists " + dukpt.isDukptKeyExist((byte) 1));
        // The result's KSN is printed next to the current KSN read afterwards, so the two values
        // show the key serial number before and after this call.
        Dukpt.EncryptDataResult result = dukpt.encryptData((byte) 1, (byte) 0, (byte) 2, data, null);
        System.out.println("encryptData: " + result.getCiphertext() + " under KSN " + result.getKSN()
                + ", current KSN now " + StringUtil.byte2HexStr(dukpt.getCurrentukptKsn((byte) 1)));
        System.out.println("encryptPin DUKPT 1234: " + Arrays.toString(ped.encryptPin(1, Ped.KEYS_TYPE_DUKPT, Ped.PAN_FLAG_PAN, PAN.getBytes(), "1234", null, Ped.DES_TYPE_3DES))
                + " (ANSI X9.24: 1B9C1845EB993A7A at counter 1)");
    }

    /**
     * Builds a 24-byte K1 K2 K1 key from a 16-byte one by copying the first eight bytes to
     * positions 16 to 23. NoPadding means the data must be a multiple of eight bytes, and any
     * cipher exception is rethrown unchecked.
     */
    static byte[] des3(int mode, String key, byte[] data) {
        try {
            byte[] k = Arrays.copyOf(hex(key), 24);
            System.arraycopy(k, 0, k, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(k, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] hex(String hex) {
        return StringUtil.hexStr2Bytes(hex);
    }
}
