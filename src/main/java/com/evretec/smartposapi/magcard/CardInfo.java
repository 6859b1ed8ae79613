package com.evretec.smartposapi.magcard;

/**
 * A magnetic card read under the evretec name: the su806 read's fields.
 */
public class CardInfo extends com.welbera.data.bean.CardInfo {

    public CardInfo(com.welbera.data.bean.CardInfo cardInfo) {
        super(cardInfo);
    }
}
