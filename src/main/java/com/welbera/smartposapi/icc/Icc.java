package com.welbera.smartposapi.icc;

import android.util.Log;

import com.welbera.command.terminal.TerminalCommands;
import com.welbera.data.bean.RFSearchResult;
import com.welbera.exception.SDKException;
import com.welbera.impl.card.CardTimerTask;

/**
 *
 * module description:IC Field class
 */
public class Icc {

    private static final String TAG = Icc.class.getSimpleName();

    private static Icc self = null;

    /**
     * Created lazily on first call; all callers share this instance.
     */
    public static synchronized Icc getInstance() {
        if (self == null) {
            self = new Icc();
        }
        return self;
    }

    public static final byte ICC_CARD_0 = 0X00;
    public static final byte ICC_CARD_1 = 0X01;
    public static final byte ICC_CARD_2 = 0X02;

    public static final byte IC_CARD = 0X00;
    public static final byte RFID_CARD = 0X01;

    public static final byte INIT_TYEP_IC = 0X00;
    public static final byte INIT_TYEP_PSAM1 = 0X01;
    public static final byte INIT_TYEP_PSAM2 = 0X02;

    /**
     * The contactless slot is 4, not RFID_CARD (1); powerOn, sendApduCommand and powerDown take 4
     * for it.
     */
    public static final byte INIT_TYEP_RF = 0X04;

    public static final byte IC_CARD_OFF = 0x00;
    public static final byte IC_CARD_ON = 0x01;

    public static final byte IC_CARD_POWER_ON = 0X02;

    public static final int TYPE_ERROR = 0X99;

    public static final byte RFID_CARD_OFF = 0x10;
    public static final byte RFID_CARD_ON = 0x11;

    /**
     * check card inserted
     *
     * @param param card slot type: 0, 1 or 2
     * @return status bytes of the card slot
     * @throws SDKException
     */
    public byte[] detectIcc(byte param) throws SDKException {
        Log.d(TAG, "detectIcc: type = " + param);
        // Accepts only 0, 1 or 2 (IC_CARD, RFID_CARD, IC_CARD_POWER_ON); other values throw before
        // any terminal command is sent.
        if (param != IC_CARD && param != RFID_CARD && param != IC_CARD_POWER_ON) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        return TerminalCommands.getInstance().sendCardRequest(param, 5);
    }

    /**
     * check rfc inserted
     *
     * @return 4 means exists, 255 means not exists
     * @throws SDKException
     */
    public int detectRfc() throws SDKException {
        RFSearchResult result = TerminalCommands
                .getInstance().searchRfCard();
        // Any non-null search result counts as present (4); its contents are not inspected.
        return result == null ? 255 : 4;
    }

    /**
     * check card inserted
     *
     * @param Param 0 indicates IC card, 1 indicates RFID card
     * @return for IC card: 1 indicates inserted, 0 indicates no card, 2 indicates other status;
     *         for RFID card: 17 indicates card on, 16 indicates card off; 153 on error
     * @throws SDKException
     */
    public int checkCardOn(byte Param) throws SDKException {
        Log.d(TAG, "checkCardOn: type = " + Param);
        // Rejecting other types here leaves the default branch unreachable, so 153 (TYPE_ERROR) is
        // returned only when the terminal query threw.
        if (Param != IC_CARD && Param != RFID_CARD) {
            Log.d(TAG, "checkCardOn: invalid type param exception");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        switch (Param) {
            case IC_CARD:
                try {
                    byte[] result = detectIcc(IC_CARD);
                    // An empty or null status array is not caught here and propagates as an
                    // unchecked exception.
                    if(result[0] == 0x00)
                        return IC_CARD_OFF;
                    else if(result[0] == 0x01)
                        return IC_CARD_ON;
                    else
                        return 2;
                } catch (SDKException e) {
                    e.printStackTrace();
                }
                break;
            case RFID_CARD:
                try {
                    int result = detectRfc();
                    return result == 255 ? RFID_CARD_OFF : RFID_CARD_ON;
                } catch (SDKException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return TYPE_ERROR;
    }

    /**
     *
     * Power on (returns Atr)
     *
     * @param Param 0 indicates IC card, 4 indicates RFID card, 1 indicates IC ISAM1, 2 indicates IC ISAM2
     * @return array of Atr value
     * @throws SDKException
     */
    public byte[] powerOn(byte Param) throws SDKException {
        Log.d(TAG, "powerOn: type = " + Param);
        // Values 1 and 2 pass through the RFID_CARD and IC_CARD_POWER_ON constants by value,
        // matching ISAM1 and ISAM2 in the doc above.
        if (Param != IC_CARD && Param != INIT_TYEP_RF && Param != RFID_CARD && Param != IC_CARD_POWER_ON) {
            Log.d(TAG, "powerOn: invalid type param exception");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        return TerminalCommands.getInstance().readCardData(Param);
    }

    /**
     *
     * Power on (returns Atr)
     * Returns null instead of throwing when the terminal reports
     * TERMINAL_CMD_RSP_CODE_ERR_OTHER, e.g. when no card is inserted.
     *
     * @param Param 0 indicates IC card, 4 indicates RFID card, 1 indicates IC ISAM1, 2 indicates IC ISAM2
     * @return array of Atr value
     * @throws SDKException
     */
    public byte[] powerOnForNoCards(byte Param) throws SDKException {
        Log.d(TAG, "powerOnForNoCards: type = " + Param);
        if (Param != IC_CARD && Param != INIT_TYEP_RF && Param != RFID_CARD && Param != IC_CARD_POWER_ON) {
            Log.d(TAG, "powerOnForNoCards: invalid type param exception");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        try{
            return TerminalCommands.getInstance().readCardData(Param);
        } catch(SDKException e) {
            // Only the error code at index 0 of TERMINAL_CMD_RSP_CODE_ERR_OTHER turns into null;
            // callers must null-check, and every other error still throws.
            if(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER[0].equals(e.getErrCode())) {
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * After power-on, Send Apdu command to card
     *
     * @param Param 0 indicates IC card, 4 indicates RFID card, 1 indicates IC ISAM1,2 indicates IC ISAM2
     * @param Data  send data array
     * @return	 returns the array (if the operation is successful)
     * @throws SDKException
     */
    public byte[] sendApduCommand(byte Param, byte[] Data) throws SDKException {
        Log.d(TAG, "sendApduCommand: type = " + Param);
        if (Param != IC_CARD && Param != INIT_TYEP_RF && Param != RFID_CARD && Param != IC_CARD_POWER_ON) {
            Log.d(TAG, "sendApduCommand: invalid type param exception");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // The card timer is started for this slot with the default timeout before every APDU;
        // within this class only powerDown stops it.
        CardTimerTask.start(CardTimerTask.defaultTimeout, Param);
        return TerminalCommands.getInstance().writeData(Param, Data);
    }

    /**
     * get status for insert card
     *
     * @return insert card status
     * @throws SDKException
     */
    public int getInsertCardStatus() throws SDKException {
        return TerminalCommands.getInstance().getStatusByte();
    }

    /**
     * get status for non-contact card
     *
     * @return search result, see {@link RFSearchResult}
     * @throws SDKException
     */
    public RFSearchResult getRFCardStatus() throws SDKException {
        return TerminalCommands.getInstance().searchRfCard();
    }

    /**
     * power down
     *
     * @param Param 0 indicates IC card, 4 indicates RFID card, 1 indicates PSAM1,2 indicates PSAM2
     * @return a Boolean results , true indicates success,false indicates failure
     * @throws SDKException
     */
    public boolean powerDown(byte Param) throws SDKException {
        Log.d(TAG, "powerDown: type = " + Param);
        if (Param != IC_CARD && Param != INIT_TYEP_RF && Param != RFID_CARD && Param != IC_CARD_POWER_ON) {
            Log.d(TAG, "powerDown: invalid type param exception");
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Stopped before confirmCommand, so the timer is off even if power-down then throws; an
        // invalid type throws first and leaves it running.
        CardTimerTask.stop();
        return TerminalCommands.getInstance().confirmCommand(Param);
    }
}
