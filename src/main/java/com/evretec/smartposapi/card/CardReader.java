package com.evretec.smartposapi.card;

/**
 * The evretec card search: the su806 CardReader polls the readers (D1 08, D1 09, D1 0A). Its
 * constructor is private, so this holds it.
 */
public class CardReader {
    private static CardReader self = null;
    private final com.welbera.smartposapi.card.CardReader mReader = com.welbera.smartposapi.card.CardReader.getInstance();

    private CardReader() {
    }

    public static synchronized CardReader getInstance() {
        if (self == null) {
            self = new CardReader();
        }
        return self;
    }

    public boolean isMagOpen() {
        return mReader.isMagOpen();
    }

    public void searchCard(int cardType, int timeout) {
        mReader.searchCard(cardType, timeout);
    }

    public void searchCard(int cardType, int timeout, int keepTime) {
        mReader.searchCard(cardType, timeout, keepTime);
    }

    public void searchCard(int cardType, long timeout) {
        mReader.searchCard(cardType, timeout);
    }

    /**
     * An M1 card is found by the contactless search; the RF callback gets its type (0x44).
     */
    public void searchM1Card(int timeout) {
        mReader.searchCard(com.welbera.smartposapi.card.CardReader.NON_CONTACT_CARD, timeout);
    }

    public void searchM1Card(int timeout, int keepTime) {
        mReader.searchCard(com.welbera.smartposapi.card.CardReader.NON_CONTACT_CARD, timeout, keepTime);
    }

    public void setIcCardSearchCallback(IcCardSearchCallback callback) {
        mReader.setIcCardSearchCallback(callback);
    }

    public void setMagCardSearchCallback(MagCardSearchCallback callback) {
        mReader.setMagCardSearchCallback(callback);
    }

    public void setRfSearchCallback(RfSearchCallback callback) {
        mReader.setRfSearchCallback(callback);
    }

    /**
     * The RF search command (D1 0A) takes no card type.
     */
    public boolean setPreSearchRfCardType(byte cardType) {
        throw new UnsupportedOperationException("Unsupported");
    }

    public void stopSearch(int cardType) {
        mReader.stopSearch(cardType);
    }

    public void closeCardReader() {
        mReader.closeCardReader();
    }
}
