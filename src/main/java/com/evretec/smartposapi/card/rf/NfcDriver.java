package com.evretec.smartposapi.card.rf;

import com.welbera.exception.SDKException;
import com.welbera.smartposapi.callback.RfSearchCallback;
import com.welbera.smartposapi.card.CardReader;
import com.welbera.smartposapi.icc.Icc;

/**
 * The evretec NFC driver, built on the su806 contactless search (D1 0A) and the RF slot of the
 * su806 Icc (E1 03/04/05, slot 4). The card type arguments name the NFC reader, which is the only
 * one, so they are not passed on.
 */
public class NfcDriver {
    private static NfcDriver self = null;
    private final CardReader mReader = CardReader.getInstance();

    private NfcDriver() {
    }

    public static synchronized NfcDriver getInstance() {
        if (self == null) {
            self = new NfcDriver();
        }
        return self;
    }

    public void checkCard(int timeout, NfcSearchCallback callback) {
        setRfSearchCallback(callback);
        mReader.searchCard(CardReader.NON_CONTACT_CARD, timeout);
    }

    /**
     * The search reply carries no SAK, so the callback gets null for it.
     */
    public void setRfSearchCallback(final NfcSearchCallback callback) {
        mReader.setRfSearchCallback(new RfSearchCallback() {
            @Override
            public void onSearchResult(int result, int cardType, byte[] uid, byte[] atqa) {
                callback.onSearchResult(result, cardType, uid, atqa, null);
            }
        });
    }

    /**
     * Searches until a card comes or stopSearch is called (timeout 0).
     */
    public void startSearchCard(int cardTypeIndex) {
        mReader.searchCard(CardReader.NON_CONTACT_CARD, 0);
    }

    public void stopSearch(int cardType) {
        mReader.stopSearch(CardReader.NON_CONTACT_CARD);
    }

    public void closeCardReader() {
        mReader.closeCardReader();
    }

    public boolean nfcCardexist(byte cardType) throws SDKException {
        return Icc.getInstance().detectRfc() == 4;
    }

    public NfcCommInfo nfcComm(byte cardType, byte[] apdu) throws SDKException {
        return new NfcCommInfo((byte) 0, Icc.getInstance().sendApduCommand(Icc.INIT_TYEP_RF, apdu));
    }

    public boolean nfcPowerOn(byte cardType) throws SDKException {
        return Icc.getInstance().powerOn(Icc.INIT_TYEP_RF) != null;
    }

    public boolean nfcPowerOff(byte cardType) throws SDKException {
        return Icc.getInstance().powerDown(Icc.INIT_TYEP_RF);
    }
}
