package com.welbera.smartposapi.magcard;

import android.util.Log;

import com.welbera.command.magcard.CmdMagcard;
import com.welbera.data.bean.CardInfo;
import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.utils.StringUtil;

/**
 *
 * module description:Magnetic card class
 */
public class Magcard {

    private static final String TAG = Magcard.class.getSimpleName();

    private static Magcard self = null;

    private Magcard() {
    }

    /**
     * Created lazily on first call; every caller shares one instance.
     */
    public static synchronized Magcard getInstance() {
        if (self == null) {
            self = new Magcard();
        }
        return self;
    }

    /**
     * -1 is 0xFF as a byte, the same key mode read() passes as (byte) 0xFF.
     */
    public static final byte KEY_MODE_MK_SK = -1;
    public static final byte KEY_MODE_DUKPT = 1;

    /**
     * ECB is the only algorithm readTrackDataWithEncrypted accepts; WELBERA (3) is rejected there.
     */
    public static final byte ENCRYPTION_ALGORITHM_ECB = 1;

    public static final byte ENCRYPTION_ALGORITHM_WELBERA = 3;

    /**
     * Track selection is a bit mask: track 1 = 1, track 2 = 2, track 3 = 4, so combinations are
     * ORs, e.g. 1 | 4 = 5 for tracks 1 and 3. The range check 1..7 admits exactly these.
     */
    public static final byte READ_TRACK_1_DATA = 0x01;
    public static final byte READ_TRACK_2_DATA = 0x02;
    public static final byte READ_TRACK_1_2_DATA = 0x03;
    public static final byte READ_TRACK_3_DATA = 0x04;
    public static final byte READ_TRACK_1_3_DATA = 0x05;
    public static final byte READ_TRACK_2_3_DATA = 0x06;
    public static final byte READ_TRACK_1_2_3_DATA = 0x07;

    /**
     * Successful results are distinct powers of two; -1 marks failure.
     */
    public static final int SEARCH_RESULT_FAILED = -1;

    public static final int SEARCH_RESULT_READ_CARD_SUCCESS = 1;

    public static final int SEARCH_RESULT_IC_CARD_INSERTED = 2;
    public static final int SEARCH_RESULT_SERCH_NON_CONTACT = 4;
    public static final int SEARCH_RESULT_FIND_NON_CONTAC_M1_CARD = 8;

    /**
     * getSwipeCardStatus returns SEARCH_RESULT_FAILED (-1) when the query throws, distinct from NOT_SWIPE.
     */
    public static final int NOT_SWIPE = 0X00FF;
    public static final int ALREADY_SWIPE = 0X0000;

    /**
     * Card kinds are a bit mask: magnetic 1, IC 2, contactless 4, e.g.
     * NON_CONTACT_AND_MAGNETIC_CARD is 4 | 1 = 5.
     */
    public static final byte NON_CONTACT_CARD = 0x04;
    public static final byte MAGNETIC_CARD = 0x01;
    public static final byte IC_CARD = 0x02;
    public static final byte MAGNETIC_AND_IC_CARD = 0x03;
    public static final byte NON_CONTACT_AND_MAGNETIC_CARD = 0x05;
    public static final byte NON_CONTACT_AND_IC_CARD = 0x06;
    public static final byte NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = 0x07;

    /**
     * ECB encryption
     */
    public static final byte ALGORITHM_MODE_ECB = (byte) 0x00;

    /**
     * CBC encryption
     */
    public static final byte ALGORITHM_MODE_CBC = (byte) 0x01;

    /**
     * read magnetic stripe card data
     *
     * @param mKeyIndex  Key index
     * @return CardInfo magnetic stripe data
     * @throws SDKException
     * @throws PINPADException
     */
    public CardInfo read(byte mKeyIndex) throws SDKException, PINPADException {
        Log.d(TAG, "read: tdKeyIndex is " + mKeyIndex);
        CmdMagcard cmd = CmdMagcard.getInstance();
        // 0x00 is the value of ALGORITHM_MODE_ECB.
        byte algorithmMode = (byte) 0x00;
        // One byte per PAN position, Byte0 to Byte9, and a non-zero byte shields that position.
        // Here bytes 4 to 6 are -1 and so shielded; the other seven stay clear.
        byte[] CardNumberShieldingRules = new byte[]{0, 0, 0, 0, -1, -1,
                -1, 0, 0, 0};
        byte[] encryptionRandom = new byte[8];
        byte[] keySerialNumber = new byte[12];

        Log.d(TAG, "read: readTrackDataWithEncrypted start now");
        // Calls the command layer directly, so none of the argument checks in
        // readTrackDataWithEncrypted apply. Key mode 0xFF equals KEY_MODE_MK_SK, all three tracks
        // are read, extras are null, and judgeTK2 false means TK1 is judged first.
        CardInfo rs = cmd
                .readTrackDataWithEncrypted((byte) 0xFF, READ_TRACK_1_2_3_DATA,
                        CardNumberShieldingRules,
                        ENCRYPTION_ALGORITHM_ECB, mKeyIndex,
                        encryptionRandom, keySerialNumber, algorithmMode,
                        null, false);

        Log.d(TAG, "read: readTrackDataWithEncrypted finished, " + ((null != rs) ? "cardInfo received" : "null"));
        return rs;
    }

    /**
     * Read track data(encrypted)
     *
     * @param keyModel              Key mode ((mk-sk mode, dukpt mode)
     * @param TKMode                Which track encrypted?
     * @param PAN_ShieldingRules    [Byte0, Byte9] If this rules byte value is 0, then don’t shield it; otherwise, shield it
     * @param encryptAlgorithm      Encrypt algorithm (ECB, CBC, WELBERA)
     * @param mKeyIndex             Index of MK  (Don’t set, just set to 0 ,if ISO9564)
     * @param encryptionRandom      If MK_SK mode： don’t set it（THALES)，else set it to filling bit kept at the end of track data.
     * @param keySerialNumber       DUKPT mode：If key serial number ＜12 hex, then right pad with 0
     * @param extras                Extras
     * @param judgeTK2              Determine whether it is two track, judge TK2-first or judge TK2 after TK1(true: TK2 first,false:TK1 first)
     * @return CardInfo Return data,it's variable occupied space.
     * @throws SDKException
     * @throws PINPADException
     */
    public CardInfo readTrackDataWithEncrypted(byte keyModel, byte TKMode,
                                               byte[] PAN_ShieldingRules, byte encryptAlgorithm,
                                               byte mKeyIndex, byte[] encryptionRandom, byte[] keySerialNumber,
                                               byte[] extras, boolean judgeTK2) throws SDKException,
            PINPADException {
        Log.d(TAG, "readTrackDataWithEncrypted1: keyModel = " + keyModel + ", TKMode = " + TKMode + ", encryptAlgorithm = " + encryptAlgorithm + ", mKeyIndex = " + mKeyIndex + ", random = " + encryptionRandom + ", judgeTK2 = " + judgeTK2);

        // Array arguments may be null; they are only logged here and passed on unchecked, so their
        // null handling is left to CmdMagcard.
        if(PAN_ShieldingRules != null) {
            Log.d(TAG, "readTrackDataWithEncrypted1: PAN_ShieldingRules = " + StringUtil.bytesToHexString(PAN_ShieldingRules));
        } else {
            Log.d(TAG, "readTrackDataWithEncrypted1: PAN_ShieldingRules is null.");
        }

        if(keySerialNumber != null) {
            Log.d(TAG, "readTrackDataWithEncrypted1: serialNumber = " + StringUtil.bytesToHexString(keySerialNumber));
        } else {
            Log.d(TAG, "readTrackDataWithEncrypted1: serialNumber is null.");
        }

        if(encryptionRandom != null) {
            Log.d(TAG, "readTrackDataWithEncrypted1: random = " + StringUtil.bytesToHexString(encryptionRandom));
        } else {
            Log.d(TAG, "readTrackDataWithEncrypted1: random is null.");
        }

        if(extras != null) {
            Log.d(TAG, "readTrackDataWithEncrypted1: extras = " + StringUtil.bytesToHexString(extras));
        } else {
            Log.d(TAG, "readTrackDataWithEncrypted1: extras is null.");
        }

        // Checks run after logging but before any command is sent; each failure throws
        // SDK_CMD_ERROR_PARAM.
        if (keyModel != KEY_MODE_MK_SK && keyModel != KEY_MODE_DUKPT) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // 1..7 covers every track combination of the bit mask; 0, negative values and 8 and above
        // are rejected.
        if (TKMode < READ_TRACK_1_DATA || TKMode > READ_TRACK_1_2_3_DATA) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // The doc lists CBC and WELBERA as well, but only ECB (1) passes this check.
        if (encryptAlgorithm != ENCRYPTION_ALGORITHM_ECB) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        CmdMagcard cmd = CmdMagcard.getInstance();
        CardInfo rs = null;

        // Fixed at 0x00 and not taken from the caller.
        byte cardNumberAlgorithm = 0x00;
        Log.d(TAG, "readTrackDataWithEncrypted1: start now.");
        rs = cmd.readTrackDataWithEncrypted(keyModel, TKMode,
                PAN_ShieldingRules, encryptAlgorithm, mKeyIndex,
                encryptionRandom, keySerialNumber, cardNumberAlgorithm,
                extras, judgeTK2);

        // A null result is returned as is; the branch only changes the log line.
        if(rs != null) {
            Log.d(TAG, "readTrackDataWithEncrypted1: finished, cardInfo received.");
        } else {
            Log.d(TAG, "readTrackDataWithEncrypted1: finished now.");
        }
        return rs;
    }

    /**
     * Read track data(encrypted)
     *
     * @param keyModel                Key mode (mk-sk mode, dukpt mode)
     * @param TKMode                Which track encrypted?
     * @param PAN_ShieldingRules    [Byte0, Byte9] If this rules byte value is 0, then don’t shield it; otherwise, shield it
     * @param encryptAlgorithm      Encrypt algorithm (ECB, CBC, WELBERA)
     * @param mKeyIndex             Index of MK  (Don’t set, just set to 0 ,if ISO9564)
     * @param encryptionRandom      If MK_SK mode： don’t set it（THALES)，else set it to the filling bit kept at the end of track data.
     * @param keySerialNumber       DUKPT mode：If key serial number < 12 hex, then right pad with 0
     * @param extras                Extras
     * @param judgeTK2              Determine whether it is two track, judge TK2 first or judge TK2 after TK1 (true: TK2 first, false: TK1 first)
     * @param keyType               Key type (PINKey,MACKey,HWKey)
     * @return  CardInfo Return data, It's variable occupied space.
     * @throws SDKException
     * @throws PINPADException
     */
    public CardInfo readTrackDataWithEncrypted(byte keyModel, byte TKMode,
                                               byte[] PAN_ShieldingRules, byte encryptAlgorithm,
                                               byte mKeyIndex, byte[] encryptionRandom, byte[] keySerialNumber,
                                               byte[] extras, boolean judgeTK2, byte keyType)
            throws SDKException, PINPADException {
        // Same checks and behavior as the overload above; keyType is forwarded unchecked to the
        // command layer.
        Log.d(TAG, "readTrackDataWithEncrypted2: keyModel = " + keyModel + ", TKMode = " + TKMode + ", encryptAlgorithm = " + encryptAlgorithm + ", mKeyIndex = " + mKeyIndex + ", random = " + encryptionRandom + ", judgeTK2 = " + judgeTK2 + ", keyType = " + keyType);

        if(PAN_ShieldingRules != null) {
            Log.d(TAG, "readTrackDataWithEncrypted2: PAN_ShieldingRules = " + StringUtil.bytesToHexString(PAN_ShieldingRules));
        } else {
            Log.d(TAG, "readTrackDataWithEncrypted2: PAN_ShieldingRules is null.");
        }

        if(keySerialNumber != null) {
            Log.d(TAG, "readTrackDataWithEncrypted2: serialNumber = " + StringUtil.bytesToHexString(keySerialNumber));
        } else {
            Log.d(TAG, "readTrackDataWithEncrypted2: serialNumber is null.");
        }

        if(encryptionRandom != null) {
            Log.d(TAG, "readTrackDataWithEncrypted2: random = " + StringUtil.bytesToHexString(encryptionRandom));
        } else {
            Log.d(TAG, "readTrackDataWithEncrypted2: random is null.");
        }

        if(extras != null) {
            Log.d(TAG, "readTrackDataWithEncrypted2: extras = " + StringUtil.bytesToHexString(extras));
        } else {
            Log.d(TAG, "readTrackDataWithEncrypted2: extras is null.");
        }

        if (keyModel != KEY_MODE_MK_SK && keyModel != KEY_MODE_DUKPT) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        if (TKMode < READ_TRACK_1_DATA || TKMode > READ_TRACK_1_2_3_DATA) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        if (encryptAlgorithm != ENCRYPTION_ALGORITHM_ECB) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        CmdMagcard cmd = CmdMagcard.getInstance();
        CardInfo rs = null;

        byte cardNumberAlgorithm = 0x00;
        Log.d(TAG, "readTrackDataWithEncrypted2: start now.");
        rs = cmd.readTrackDataWithEncrypted(keyModel, TKMode,
                PAN_ShieldingRules, encryptAlgorithm, mKeyIndex,
                encryptionRandom, keySerialNumber, cardNumberAlgorithm,
                extras, judgeTK2, keyType);

        if(rs != null) {
            Log.d(TAG, "readTrackDataWithEncrypted2: finished, cardInfo received.");
        } else {
            Log.d(TAG, "readTrackDataWithEncrypted2: finished now.");
        }
        return rs;
    }

    /**
     * Read the track information on the card unencrypted.
     *
     * @return CardInfo Return data，it's variable occupied space.
     * @throws SDKException
     */
    public CardInfo readUnEncryptTrack() throws SDKException {
        CmdMagcard cmd = CmdMagcard.getInstance();
        CardInfo rs = null;
        Log.d(TAG, "readUnEncryptTrack1: start now.");
        // Equivalent to readUnEncryptTrack(false).
        rs = cmd.readTrackUnEncrypt(false);
        if(rs != null) {
            Log.d(TAG, "readUnEncryptTrack1: finished, cardInfo received.");
        } else {
            Log.d(TAG, "readUnEncryptTrack1: finished now.");
        }
        return rs;
    }


    /**
     * Read the track information on the card unencrypted.(If there is no track 1 but track2 exists, then parse track2)
     *
     * @return CardInfo Return data,It's variable occupied space.
     * @throws SDKException
     */
    public CardInfo readUnEncryptTrack(boolean checkTrack2) throws SDKException {
        CmdMagcard cmd = CmdMagcard.getInstance();
        CardInfo rs = null;
        Log.d(TAG, "readUnEncryptTrack2: start now, checkTrack2 = " + checkTrack2);
        rs = cmd.readTrackUnEncrypt(checkTrack2);
        if(rs != null) {
            Log.d(TAG, "readUnEncryptTrack2: finished, cardInfo received.");
        } else {
            Log.d(TAG, "readUnEncryptTrack2: finished now.");
        }
        return rs;
    }

    /**
     * Interrupt swiping card operation
     *
     * @throws SDKException
     */
    public boolean stopSearchCard() throws SDKException {
        Log.d(TAG, "stopSearchCard called...");
        CmdMagcard cmd = CmdMagcard.getInstance();
        boolean ret = cmd.stopSearch();
        Log.d(TAG, "stopSearchCard: finished, ret = " + ret);
        return ret;
    }

    /**
     * Set magnestic parameter, check LRC flag
     *
     * @param isCheckLrc  true: check lrc, false: no check lrc
     * @throws SDKException
     */
    public void setIsCheckLrc(boolean isCheckLrc) throws SDKException {
        Log.d(TAG, "setIsCheckLrc: start now, isCheckLrc = " + isCheckLrc);
        CmdMagcard cmd = CmdMagcard.getInstance();
        cmd.setCheckLrc(isCheckLrc);
        Log.d(TAG, "setIsCheckLrc: finished now.");
    }

    /**
     * Failures are only logged; the caller gets no signal that opening failed.
     */
    public void openMagCardReader(){
        try {
            Log.d(TAG, "openMagCardReader: start now.");
            CmdMagcard cmd = CmdMagcard.getInstance();
            cmd.openMagCardReader();
            Log.d(TAG, "openMagCardReader: finished now.");
        } catch (SDKException e) {
            Log.d(TAG, "openMagCardReader: exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * As with opening, an exception is logged and swallowed.
     */
    public void closeMagCardReader(){
        try {
            Log.d(TAG, "closeMagCardReader: start now.");
            CmdMagcard cmd = CmdMagcard.getInstance();
            cmd.closeMagCardReader();
            Log.d(TAG, "closeMagCardReader: finished now.");
        } catch (SDKException e) {
            Log.d(TAG, "closeMagCardReader: exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    public int getSwipeCardStatus(){
        try {
            Log.d(TAG, "getSwipeCardStatus: start now.");
            CmdMagcard cmd = CmdMagcard.getInstance();
            int ret = cmd.getSwipingCardStatus();
            Log.d(TAG, "getSwipeCardStatus: finished, return ret = " + ret);
            return ret;
        } catch (SDKException e) {
            Log.d(TAG, "getSwipeCardStatus: exception = " + e.getMessage());
            e.printStackTrace();
        }
        // Reached only after an exception; -1 differs from NOT_SWIPE and ALREADY_SWIPE, so a failed
        // query does not read as no swipe.
        return SEARCH_RESULT_FAILED;
    }
}
