package com.evretec.smartposapi.magcard;

import com.evretec.command.magcard.CmdMagcard;
import com.welbera.exception.PINPADException;
import com.welbera.exception.SDKException;
import com.welbera.utils.StringUtil;

import java.util.Arrays;

/**
 * The evretec magnetic card reader: the su806 Magcard (D1 02/04/05/06/07/08) under the evretec
 * names, and the blocking card search of CmdMagcard. su806 Magcard's constructor is private, so
 * this holds it.
 */
public class Magcard {
    private static Magcard self = null;
    private final com.welbera.smartposapi.magcard.Magcard mMagcard = com.welbera.smartposapi.magcard.Magcard.getInstance();

    private Magcard() {
    }

    public static synchronized Magcard getInstance() {
        if (self == null) {
            self = new Magcard();
        }
        return self;
    }

    public void Mag_Open() {
        mMagcard.openMagCardReader();
    }

    public void Mag_Close() {
        mMagcard.closeMagCardReader();
    }

    /**
     * The reader has no reset command; as on the su806, it is closed.
     */
    public void Mag_Reset() {
        mMagcard.closeMagCardReader();
    }

    public int Mag_Swiped() {
        return mMagcard.getSwipeCardStatus();
    }

    public CardInfo read(byte keyIdx) throws SDKException, PINPADException {
        return copy(mMagcard.read(keyIdx));
    }

    /**
     * The encrypted read (D1 05) has no algorithm mode field, so algModel is not sent.
     */
    public CardInfo readTrackDataWithEncrypted(byte keyModel, byte tkMode, byte[] panRules, byte encAlg, byte keyIdx,
                                               byte[] random, byte[] ksn, byte algModel, byte[] extras, boolean judgeTK2)
            throws SDKException, PINPADException {
        return copy(mMagcard.readTrackDataWithEncrypted(keyModel, tkMode, panRules, encAlg, keyIdx, random, ksn, extras, judgeTK2));
    }

    public CardInfo readUnEncryptTrack() throws SDKException {
        return copy(mMagcard.readUnEncryptTrack());
    }

    public CardInfo readUnEncryptTrack(boolean checkTrack2) throws SDKException {
        return copy(mMagcard.readUnEncryptTrack(checkTrack2));
    }

    public void setIsCheckLrc(boolean isCheckLrc) throws SDKException {
        mMagcard.setIsCheckLrc(isCheckLrc);
    }

    public boolean stopSearchCard() throws SDKException {
        return mMagcard.stopSearchCard();
    }

    /**
     * Waits up to searchTime ms for a card of the kinds mode selects; returns a SEARCH_RESULT_* code.
     */
    public int search(byte mode, int searchTime) throws SDKException {
        return CmdMagcard.getInstance().searchCard(mode, searchTime)[0];
    }

    public int search(int searchTime) throws SDKException {
        return search(com.welbera.smartposapi.magcard.Magcard.NON_CONTACT_AND_MAGNETIC_AND_IC_CARD, searchTime);
    }

    public SearchResult searchCard(byte mode, int searchTime) throws SDKException {
        byte[] found = CmdMagcard.getInstance().searchCard(mode, searchTime);
        SearchResult result = new SearchResult();
        result.setSearchRespCode(found[0]);
        result.setSerialNo(Arrays.copyOfRange(found, 1, found.length));
        return result;
    }

    /**
     * Waits up to searchDelay ms for an M1 card; returns its serial number in hex, or null.
     */
    public String readM1Card(int searchDelay) throws SDKException {
        byte[] found = CmdMagcard.getInstance().searchCard(com.welbera.smartposapi.magcard.Magcard.NON_CONTACT_CARD, searchDelay);
        return found[0] == com.welbera.smartposapi.magcard.Magcard.SEARCH_RESULT_FIND_NON_CONTAC_M1_CARD
                ? StringUtil.byte2HexStr(Arrays.copyOfRange(found, 1, found.length)) : null;
    }

    private static CardInfo copy(com.welbera.data.bean.CardInfo cardInfo) {
        return cardInfo == null ? null : new CardInfo(cardInfo);
    }
}
