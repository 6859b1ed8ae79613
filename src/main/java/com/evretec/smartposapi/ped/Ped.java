/*
 * Each call goes to the one su806 Ped held in mPed, often with arguments reordered (key type
 * before index), renamed or dropped when the su806 call has no matching parameter.
 * calculateKeyCheckValue is the one method that works locally, using the JCE, with no device call.
 * Master-key loads pick the plain or encrypted su806 load from kekType, and the encrypted-only
 * variants route back through loadMKey.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.utils.StringUtil;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PIN pad on the other device: the su806 Ped does the work (1A xx, 1B xx and the PIN service).
 * Loads with no command in the tree (KEK, RSA, TMS cipher keys, re-keying) throw
 * UnsupportedOperationException("Unsupported").
 */
public class Ped {
    /**
     * Created lazily under the class lock in getInstance, so every caller shares one Ped and
     * therefore one mPed.
     */
    private static Ped self = null;
    /**
     * Fetched once, when the single Ped is built; every method below forwards to this instance.
     */
    private final com.welbera.smartposapi.ped.Ped mPed = com.welbera.smartposapi.ped.Ped.getInstance();

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private Ped() {
    }

    public static synchronized Ped getInstance() {
        if (self == null) {
            self = new Ped();
        }
        return self;
    }

    public byte[] calculateKeyKCV(byte keyIdx, byte keyType) throws SDKException, PINPADException {
        // The su806 call takes the key type first and the index second, so the two arguments swap
        // places here.
        return mPed.calculateKeyKCV(keyType, keyIdx);
    }

    public byte[] calculateWKeyKCV(byte mKeyIdx, byte wKeyType) throws SDKException, PINPADException {
        // This is the same su806 call as calculateKeyKCV, with the master-key index passed in the
        // key-index slot.
        return mPed.calculateKeyKCV(wKeyType, mKeyIdx);
    }

    /**
     * The first bytes of 8 zero bytes encrypted with the key (DES, or 3DES for a double or triple key).
     */
    public byte[] calculateKeyCheckValue(String keyHex) {
        byte[] key = StringUtil.hexStr2Bytes(keyHex);
        // A 16-byte (double-length) key becomes 24 bytes as K1 K2 K1, because DESede needs 24
        // bytes.
        if (key.length == 16) {
            // copyOf pads with zeros up to 24 bytes, and the arraycopy below then overwrites bytes
            // 16..23 with bytes 0..7. For example, a key 0011223344556677 8899AABBCCDDEEFF ends
            // with 0011223344556677 again.
            key = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, key, 16, 8);
        }
        // Only an 8-byte key uses single DES. A 16-byte key, already expanded, and a 24-byte key
        // use DESede, and any other length fails in init.
        String alg = key.length == 8 ? "DES" : "DESede";
        try {
            Cipher cipher = Cipher.getInstance(alg + "/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg));
            // Encrypts one zero block with no padding and returns the whole 8-byte result.
            return cipher.doFinal(new byte[8]);
        } catch (GeneralSecurityException e) {
            // Checked crypto errors are rethrown unchecked, so the method declares no exceptions.
            throw new RuntimeException(e);
        }
    }

    public MACResult calculateMAC(byte keyIdx, byte alg, String data, byte[] iv, byte desType) throws SDKException, PINPADException {
        MACResult result = new MACResult();
        // desType goes first in the su806 call. Only the MAC is copied over, so the result's KSN
        // stays unset.
        result.setMAC(mPed.calculateMAC(desType, keyIdx, alg, data, iv).getMAC());
        return result;
    }

    /**
     * random has no field in the MAC command.
     */
    public MACResult calculateMAC(byte keyIdx, byte alg, String data, byte[] iv, byte desType, byte[] random)
            throws SDKException, PINPADException {
        return calculateMAC(keyIdx, alg, data, iv, desType);
    }

    /**
     * random and keyType have no field in the MAC command.
     */
    public MACResult calculateMAC(byte keyIdx, byte alg, String data, byte[] iv, byte desType, byte[] random, byte keyType)
            throws SDKException, PINPADException {
        return calculateMAC(keyIdx, alg, data, iv, desType);
    }

    public boolean deleteMasterKey(byte keyIdx) throws SDKException, PINPADException {
        // Keys are always deleted as the DES key type, whatever kind of key sits at keyIdx.
        return mPed.deleteMasterKey(keyIdx, com.welbera.smartposapi.ped.Ped.DELETE_KEY_TYPE_DES);
    }

    /**
     * keyType 0/1 DES, 2 SM4, 3 AES (a data key); mode 0 encrypts, 1 decrypts (ECB).
     */
    public byte[] DESComputation(byte keyType, byte keyIdx, byte desType, byte mode, byte[] data) throws SDKException, PINPADException {
        // Maps the caller's key type to the su806 code: 2 becomes 17, 3 becomes 33, and anything
        // else (0, 1 or an unexpected value) becomes 1. For example, keyType 3 sends 33.
        keyType = (byte) (keyType == 2 ? 17 : keyType == 3 ? 33 : 1);
        // mode 0 is sent as 2 (encrypt) and any other mode as 4 (decrypt). The IV is null because
        // the computation is ECB.
        return mPed.desEncryptByWorkKey(keyIdx, keyType, (byte) (mode == 0 ? 2 : 4), desType, data, null);
    }

    public byte[] desEncByWKey(byte wKeyIdx, byte keyType, byte mode, byte desType, byte[] data, byte[] iv)
            throws SDKException, PINPADException {
        return mPed.desEncryptByWorkKey(wKeyIdx, keyType, mode, desType, data, iv);
    }

    /**
     * random has no field in the work-key command.
     */
    public byte[] desEncByWKey(byte wKeyIdx, byte keyType, byte mode, byte desType, byte[] data, byte[] iv, byte[] random)
            throws SDKException, PINPADException {
        return desEncByWKey(wKeyIdx, keyType, mode, desType, data, iv);
    }

    public String encryptPIN(int keyIdx, int keysType, int panFlag, byte[] pan, String pin) throws SDKException, PINPADException {
        return mPed.encryptPIN(keyIdx, keysType, panFlag, pan, pin);
    }

    public String encryptPIN(int keyIdx, int keysType, int panFlag, byte[] pan, String pin, byte[] random)
            throws SDKException, PINPADException {
        return mPed.encryptPIN(keyIdx, keysType, panFlag, pan, pin, random);
    }

    public String encryptPIN(int keyIdx, int keysType, int panFlag, byte[] pan, String pin, byte[] random, byte desType)
            throws SDKException, PINPADException {
        return mPed.encryptPIN(keyIdx, keysType, panFlag, pan, pin, random, desType);
    }

    public String[] encryptPin(int keyIdx, int keysType, int panFlag, byte[] pan, String pin, byte[] random, byte desType)
            throws SDKException, PINPADException {
        // Unlike the encryptPIN overloads, this returns the su806 String array as it comes.
        return mPed.encryptPin(keyIdx, keysType, panFlag, pan, pin, random, desType);
    }

    public boolean formatKeyArea() throws SDKException, PINPADException {
        return mPed.formatKeyArea();
    }

    public byte[] getRandom(byte len) throws SDKException {
        return mPed.getRandom(len);
    }

    /**
     * The byte and int overloads reach separate su806 methods; neither does any work here.
     */
    public byte[] getRandom(int len) throws SDKException {
        return mPed.getRandom(len);
    }

    public byte[] getTouchScreenState() throws SDKException {
        return mPed.getTouchScreenState();
    }

    public boolean releaseTouchScreen() throws SDKException {
        return mPed.releaseTouchScreen();
    }

    public boolean takeoverTouchScreen(byte[] pinLen, int timeout, byte flag) throws SDKException {
        return mPed.takeoverTouchScreen(pinLen, timeout, flag);
    }

    public boolean switchInterruptTouchScreen(int switchValue) throws SDKException {
        return mPed.switchInterruptTouchScreen(switchValue);
    }

    public byte[] touchScreenPinpad(byte dir, int num, byte[] coords) throws SDKException, PINPADException {
        return mPed.touchScreenPinpad(dir, num, coords);
    }

    public void startPinInput(Context context, int keyIdx, Bundle param, OperationPinListener listener) throws SDKException {
        mPed.startPinInput(context, keyIdx, param, listener);
    }

    public boolean cancelPinRequest() throws RemoteException {
        return mPed.cancelPinRequest();
    }

    public boolean isKeyExist(int keyType, int keyId) {
        try {
            // Both ints are narrowed to bytes, so values above 127 wrap to negatives (200 becomes
            // -56).
            return mPed.isKeyExist((byte) keyType, (byte) keyId);
        } catch (SDKException e) {
            // SDKException is wrapped unchecked so the signature keeps a plain boolean with no
            // throws clause.
            throw new RuntimeException(e);
        }
    }

    public void unBind() {
        mPed.unBind();
    }

    public boolean loadPlainDesKey(byte keyIdx, String key) throws SDKException, PINPADException {
        // Loads a plain DES master key with no KCV, since null is passed for the check value.
        return mPed.loadPlainMasterKey(com.welbera.smartposapi.ped.Ped.KEY_TYPE_DES_PLAIN_KEY, keyIdx, key, null);
    }

    /**
     * kekType 0xFF loads a plain key, 0x02 a key under the master key decKeyIdx; tms has no field.
     */
    public boolean loadMKey(byte kekType, byte keyIdx, String key, int decKeyIdx, int keyType, String kcv, boolean tms)
            throws SDKException, PINPADException {
        if (kekType == com.welbera.smartposapi.ped.Ped.KEK_TYPE_PLAIN_MASTER) {
            // On the plain path decKeyIdx is unused, and keyType is passed on as the su806 key
            // type.
            return mPed.loadPlainMasterKey(keyType, keyIdx, key, kcv);
        } else if (kekType == com.welbera.smartposapi.ped.Ped.DECRYPT_KEY_TYPE_MASTER_ENCRYPT_MASTER) {
            // On the encrypted path kekType itself is sent as the decryption key type, together
            // with the master index decKeyIdx.
            return mPed.loadEncryptedMasterKey(kekType, decKeyIdx, keyType, keyIdx, key, kcv);
        }
        // Any kekType other than the two checked above throws before the device is touched.
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean loadMasterKey(KeyParams p) throws SDKException, PINPADException {
        // The bean's fields map one to one onto loadMKey, including the TMS flag, which loadMKey
        // does not use.
        return loadMKey(p.getKekType(), p.getKeyIndex(), p.getKeyData(), p.getDecryptionKeyIndex(), p.getKeyType(), p.getKcv(), p.isTmsKey());
    }

    public boolean loadEncryptMKey(byte kekType, byte keyIdx, String key, int decKeyIdx, String kcv, boolean tms)
            throws SDKException, PINPADException {
        // Only a key encrypted under a master key is accepted. It is then loaded as the DES cipher
        // key type through the encrypted branch of loadMKey.
        if (kekType != com.welbera.smartposapi.ped.Ped.DECRYPT_KEY_TYPE_MASTER_ENCRYPT_MASTER) {
            throw new UnsupportedOperationException("Unsupported");
        }
        return loadMKey(kekType, keyIdx, key, decKeyIdx, com.welbera.smartposapi.ped.Ped.KEY_TYPE_DES_CIPHER_KEY, kcv, tms);
    }

    public boolean loadMKey(byte keyIdx, String key, boolean tms) throws SDKException, PINPADException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean loadTMK(byte keyIdx, boolean isEncrypt, String key, String kcv) throws SDKException, PINPADException {
        if (isEncrypt) {
            // An encrypted TMK is rejected before any device call.
            throw new UnsupportedOperationException("Unsupported");
        }
        // Unlike loadPlainDesKey, the caller's kcv is passed on for the device to check.
        return mPed.loadPlainMasterKey(com.welbera.smartposapi.ped.Ped.KEY_TYPE_DES_PLAIN_KEY, keyIdx, key, kcv);
    }

    public boolean loadPlainKEK(byte kekIdx, byte[] key, byte[] kcv) throws SDKException, PINPADException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean loadKEK(byte mode, byte kekIdx, byte[] exp, byte[] modulus) throws SDKException, PINPADException {
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean loadTWK(byte mKeyIdx, byte keyType, byte wKeyIdx, String key, String kcv) throws SDKException, PINPADException {
        // Makes the same su806 call as the five-argument loadWorkKeyByIdx.
        return mPed.loadWorkKey(mKeyIdx, keyType, wKeyIdx, key, kcv);
    }

    public boolean loadWorkKeyByIdx(byte mKeyIdx, byte keyType, byte wKeyIdx, String key, String kcv) throws SDKException, PINPADException {
        return mPed.loadWorkKey(mKeyIdx, keyType, wKeyIdx, key, kcv);
    }

    public boolean loadWorkKeyByIdx(byte mKeyIdx, byte keyType, byte wKeyIdx, byte decKeyType, String key, String kcv)
            throws SDKException, PINPADException {
        // The six-argument su806 load takes the decryption key type first, ahead of the master
        // index.
        return mPed.loadWorkKey(decKeyType, mKeyIdx, keyType, wKeyIdx, key, kcv);
    }

    /**
     * The work key goes to the index of its master key.
     */
    public boolean loadWorkKey(byte mKeyIdx, byte keyType, String key, String kcv) throws SDKException, PINPADException {
        // mKeyIdx fills both the master and the work index, so the work key is stored at the same
        // index as its master key.
        return mPed.loadWorkKey(mKeyIdx, keyType, mKeyIdx, key, kcv);
    }

    public boolean updateMasterKey(int savedPosition, byte[] oldCond, byte[] newCond) {
        throw new UnsupportedOperationException("Unsupported");
    }
}
