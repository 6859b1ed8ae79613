package com.evretec.smartposapi.card.rf;

/**
 * Result of an NFC card search: code, card type, UID, ATQA and SAK (null: the search reply has none).
 */
public interface NfcSearchCallback {
    void onSearchResult(int result, int cardType, byte[] uid, byte[] atqa, byte[] sak);
}
