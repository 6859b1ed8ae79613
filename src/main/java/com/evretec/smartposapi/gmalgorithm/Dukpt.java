package com.evretec.smartposapi.gmalgorithm;

import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.ped.MACResult;
import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.smartposapi.magcard.Magcard;
import com.welbera.smartposapi.ped.Ped;
import com.welbera.utils.StringUtil;

import java.util.Arrays;

/**
 * DUKPT keys on the other device: the su806 Dukpt does the work (4A xx, 1B 01, 1A 04). Each
 * encryption and PIN block is followed by a KSN increase, as the facade's su806 branch does.
 */
public class Dukpt extends com.welbera.smartposapi.dukpt.Dukpt {
    /**
     * The index last loaded or used; getCurrentukptKsn takes none.
     */
    private byte keyId = 1;

    public static class EncryptDataResult extends com.welbera.data.bean.EncryptDataResult {
        public EncryptDataResult(String ciphertext, String ksn) {
            super(ciphertext, ksn);
        }
    }

    public boolean isDukptKeyExist(byte id) throws SDKException, PINPADException {
        return isDukptKeyExisted(id);
    }

    public void delDukptKey(byte id) throws SDKException, PINPADException {
        deleteDukptKey(id);
    }

    /**
     * A plain key only: dukptType and kekIdx have no field in the load command.
     */
    public byte[] loadDukptKey(byte dukptType, byte id, byte kekIdx, byte[] ksn, byte[] key, byte[] kcv)
            throws SDKException, PINPADException {
        byte[] result = loadPlainDukptKey(id, key, ksn, kcv);
        keyId = id;
        return result;
    }

    public boolean loadDukptKeyAndKsn(byte dukptType, byte id, byte kekIdx, byte[] ksn, byte[] key, byte[] kcv)
            throws SDKException, PINPADException {
        return loadDukptKey(dukptType, id, kekIdx, ksn, key, kcv) != null;
    }

    public byte[] getCurrentukptKsn() throws SDKException, PINPADException {
        return getCurrentKsn(keyId);
    }

    public EncryptDataResult encryptData(byte id, byte mode, byte type, String hexData, byte[] iv)
            throws SDKException, PINPADException {
        com.welbera.data.bean.EncryptDataResult result = encryptData(id, mode, type, StringUtil.hexStr2Bytes(hexData), iv);
        keyId = id;
        increaseKSN(id);
        return new EncryptDataResult(result.getCiphertext(), result.getKSN());
    }

    /**
     * The DUKPT data key encrypts the PIN block (3DES CBC; the command has no ECB or desType field).
     */
    public PinResult encryptPinblockCbc(int id, String pinBlock, byte[] iv, byte desType) throws SDKException, PINPADException {
        EncryptDataResult result = encryptData((byte) id, (byte) 0, (byte) 2, pinBlock, iv);
        return new PinResult(result.getCiphertext(), result.getKSN());
    }

    public PinResult encryptPinblockEcb(int id, String pinBlock, byte desType) throws SDKException, PINPADException {
        return encryptPinblockCbc(id, pinBlock, null, desType);
    }

    /**
     * dukptType is the DES type (0 DES, 1 3DES); macSource has no field in the MAC command.
     */
    public MACResult calculateMAC(byte dukptType, byte id, String data, byte[] iv, byte alg, byte macSource, boolean countPlus1)
            throws SDKException, PINPADException {
        MACResult mac = new MACResult();
        mac.setMAC(Ped.getInstance().calculateMACForDukpt(dukptType, id, alg, data, iv).getMAC());
        mac.setKSN(StringUtil.byte2HexStr(getCurrentKsn(id)));
        keyId = id;
        if (countPlus1) {
            increaseKSN(id);
        }
        return mac;
    }

    /**
     * The three tracks read encrypted (D1 05, ECB) under the DUKPT key id with its current KSN;
     * autoCheck, pan, dukptType and the PIN arguments have no field there (the PIN part is not served).
     */
    public CardInfo readTrackDataWithEncrypted(byte autoCheck, byte[] pan, byte dukptType, byte id, byte pinFlag, byte[] pinInfo,
            boolean pinType) throws SDKException, PINPADException {
        com.welbera.data.bean.CardInfo info = Magcard.getInstance().readTrackDataWithEncrypted(Magcard.KEY_MODE_DUKPT,
                Magcard.READ_TRACK_1_2_3_DATA, new byte[10], Magcard.ENCRYPTION_ALGORITHM_ECB, id, new byte[8],
                Arrays.copyOf(getCurrentKsn(id), 12), null, false);
        keyId = id;
        return info == null ? null : new CardInfo(info);
    }
}
