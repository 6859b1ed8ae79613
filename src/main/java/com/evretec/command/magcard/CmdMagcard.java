package com.evretec.command.magcard;

import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.magcard.CardInfo;
import com.welbera.command.terminal.TerminalCommands;
import com.welbera.exception.SDKException;
import com.welbera.smartposapi.icc.Icc;
import com.welbera.smartposapi.magcard.Magcard;

/**
 * The evretec magnetic card commands: the su806 command codec (D1 02/04/06/07/08) with the
 * evretec names, the insert and RF status (D1 09, D1 0A) and a blocking card search over them.
 */
public class CmdMagcard extends com.welbera.command.magcard.CmdMagcard {
    private static CmdMagcard instance = null;

    public static synchronized CmdMagcard getInstance() {
        if (instance == null) {
            instance = new CmdMagcard();
        }
        return instance;
    }

    public void colsedMagCardReader() throws SDKException {
        closeMagCardReader();
    }

    public int getInsertCardStatus() throws SDKException {
        return Icc.getInstance().getInsertCardStatus();
    }

    public RFSearchResult getRFCardStatus() throws SDKException {
        com.welbera.data.bean.RFSearchResult result = TerminalCommands.getInstance().searchRfCard();
        return result == null ? null : new RFSearchResult(result);
    }

    /**
     * The RF status, only when the card in the field is an M1 card (type 0x44).
     */
    public RFSearchResult getM1CardStatus() throws SDKException {
        RFSearchResult result = getRFCardStatus();
        return result != null && result.getCaryType() == 0x44 ? result : null;
    }

    @Override
    public CardInfo readTrackUnEncrypt(boolean pressedReturn) throws SDKException {
        com.welbera.data.bean.CardInfo cardInfo = super.readTrackUnEncrypt(pressedReturn);
        return cardInfo == null ? null : new CardInfo(cardInfo);
    }

    /**
     * Polls the readers that cardNum selects (Magcard.MAGNETIC_CARD | IC_CARD | NON_CONTACT_CARD)
     * every 100 ms for searchTime ms. Returns the Magcard.SEARCH_RESULT_* code of the first card
     * found (SEARCH_RESULT_FAILED when none came), followed by the serial number of an RF card.
     */
    public byte[] searchCard(byte cardNum, int searchTime) throws SDKException {
        boolean mag = (cardNum & Magcard.MAGNETIC_CARD) != 0;
        if (mag) {
            openMagCardReader();
        }
        long end = System.currentTimeMillis() + searchTime;
        try {
            do {
                if ((cardNum & Magcard.NON_CONTACT_CARD) != 0) {
                    RFSearchResult rf = getRFCardStatus();
                    if (rf != null) {
                        byte[] result = new byte[1 + rf.getSNR().length];
                        result[0] = (byte) (rf.getCaryType() == 0x44 ? Magcard.SEARCH_RESULT_FIND_NON_CONTAC_M1_CARD : Magcard.SEARCH_RESULT_SERCH_NON_CONTACT);
                        System.arraycopy(rf.getSNR(), 0, result, 1, rf.getSNR().length);
                        return result;
                    }
                }
                if (mag && getSwipingCardStatus() == Magcard.ALREADY_SWIPE) {
                    return new byte[]{Magcard.SEARCH_RESULT_READ_CARD_SUCCESS};
                }
                if ((cardNum & Magcard.IC_CARD) != 0 && getInsertCardStatus() == 0x02) {
                    return new byte[]{Magcard.SEARCH_RESULT_IC_CARD_INSERTED};
                }
                Thread.sleep(100);
            } while (System.currentTimeMillis() < end);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (mag) {
                closeMagCardReader();
            }
        }
        return new byte[]{Magcard.SEARCH_RESULT_FAILED};
    }
}
