/*
 * Holds a contactless card's type, SNR and ATQA as taken from an RFSearchResult, and reports its
 * swipe type as "Contactless".
 */
package com.welbera.smartposapi.card;

import com.welbera.data.bean.RFSearchResult;
import com.welbera.utils.Util;

public class ContCardInfo implements BankCardInfo {
    private byte cardType;//射频卡类型
    private byte[] SNR;
    private byte[] ATQA;


    /**
     * Stores whatever the result's getters return at construction; the setters replace these
     * values later.
     */
    public ContCardInfo(RFSearchResult rfSearchResult) {
        cardType = rfSearchResult.getCardType();
        SNR = rfSearchResult.getSNR();
        ATQA = rfSearchResult.getATQA();
    }

    public byte getCaryType() {
        return cardType;
    }

    public void setCaryType(byte caryType) {
        this.cardType = caryType;
    }

    public byte[] getSNR() {
        return SNR;
    }

    public void setSNR(byte[] SNR) {
        this.SNR = SNR;
    }

    public byte[] getATQA() {
        return ATQA;
    }

    public void setATQA(byte[] ATQA) {
        this.ATQA = ATQA;
    }

    @Override
    public String toString() {
        // Renders the byte arrays through Util.BytesToString and prints the card type as a signed
        // decimal byte.
        return "ContCardInfo{" +
                "cardType=" + cardType +
                ", SNR=" + Util.BytesToString(SNR) +
                ", ATQA=" + Util.BytesToString(ATQA) +
                '}';
    }

    @Override
    public String getSwipeType() {
        return "Contactless";
    }
}
