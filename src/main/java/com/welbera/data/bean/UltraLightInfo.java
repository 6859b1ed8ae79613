/*
 * Stores what was read from an Ultralight card (serial number, ATQA, SAK, a C flag and version
 * bytes) and classifies it in getCardTypeOfUltralight. The classification tries C, then EV1, then
 * AES, and falls back to NONE. The C check depends on the flag being set with no version bytes.
 * The EV1 and AES checks compare the version bytes, as hex text, against fixed strings and refuse
 * whenever the flag is set.
 */
package com.welbera.data.bean;

import android.util.Log;

import com.welbera.utils.StringUtil;

/**
 * Ultralight 卡片信息
 */
public class UltraLightInfo {

    private static final String TAG = UltraLightInfo.class.getSimpleName();

    /**
     * Ultralight C
     */
    public static final int ULTRALIGHT_CARD_TYPE_C = 0x00;
    /**
     * Ultralight EV1
     */
    public static final int ULTRALIGHT_CARD_TYPE_EV1 = 0x01;
    /**
     * Ultralight AES
     */
    public static final int ULTRALIGHT_CARD_TYPE_AES = 0x02;
    public static final int ULTRALIGHT_CARD_TYPE_NONE = 0xFF;

    /**
     * Serial Number
     * 
     * @see #getSnr()
     */
    private byte[] snr;

    /**
     * @see #getAtqa()
     */
    private byte[] atqa;

    /**
     * @see #getSak()
     */
    private byte[] sak;

    /**
     * isUltraLight or isUltraLightC
     */
    private boolean isUltraLightC;

    /**
     * Ultralight 版本信息 Ultralight version information
     * 
     * @see #getCardVersionInfo()
     */
    private byte[] cardVersionInfo;

    public byte[] getSnr() {
        return snr;
    }

    public void setSnr(byte[] snr) {
        this.snr = snr;
    }

    public byte[] getAtqa() {
        return atqa;
    }

    public void setAtqa(byte[] atqa) {
        this.atqa = atqa;
    }

    public byte[] getSak() {
        return sak;
    }

    public void setSak(byte[] sak) {
        this.sak = sak;
    }

    /**
     * Needs both conditions. With isUltraLightC true but version bytes present this returns false,
     * and since EV1 and AES also reject a set flag, the card type comes out as NONE.
     */
    public boolean isUltraLightCCard() {
        return isUltraLightC && cardVersionInfo == null;
    }

    public void setIsUltraLightC(boolean isUltraLightC) {
        this.isUltraLightC = isUltraLightC;
    }

    public byte[] getCardVersionInfo() {
        return cardVersionInfo;
    }

    public void setCardVersionInfo(byte[] cardVersionInfo) {
        this.cardVersionInfo = cardVersionInfo;
    }

    public int getCardTypeOfUltralight() {
        // Logs the full toString, including the serial number, on every call before classifying.
        Log.d(TAG, toString());
        if (isUltraLightCCard()) {
            return ULTRALIGHT_CARD_TYPE_C;
        }
        if (isUltraLightEV1()) {
            return ULTRALIGHT_CARD_TYPE_EV1;
        }
        if (isUltraLightAES()) {
            return ULTRALIGHT_CARD_TYPE_AES;
        }
        return ULTRALIGHT_CARD_TYPE_NONE;
    }

    /**
     * @return whether the version information matches Ultralight EV1
     */
    private boolean isUltraLightEV1() {
        // A set C flag rules out EV1 whatever the version bytes say.
        if (isUltraLightC) {
            return false;
        }
        // Null or empty version bytes can never match, so the card falls through to the AES check
        // and then to NONE.
        if(cardVersionInfo==null||cardVersionInfo.length==0){
            return false;
        }
        /*************************************************************
        Tip: The card version number is inconsistent and not unified.
        So compatible high and low versions.
        ************************************************************/
        if ("0004030101000B03".equals(StringUtil.byte2HexStr(cardVersionInfo))) {
            return true;
        }
        if ("0004030201000B03".equals(StringUtil.byte2HexStr(cardVersionInfo))) {
            return true;
        }
        if ("0004030101000E03".equals(StringUtil.byte2HexStr(cardVersionInfo))) {
            return true;
        }
        if ("0004030201000E03".equals(StringUtil.byte2HexStr(cardVersionInfo))) {
            return true;
        }
        return false;
    }

    /**
     * @return whether the version information matches Ultralight AES
     */
    private boolean isUltraLightAES() {
        if (isUltraLightC) {
            return false;
        }
        if(cardVersionInfo==null||cardVersionInfo.length==0){
            return false;
        }
        /*************************************************************
        Tip: The card version number is inconsistent and not unified.
        So compatible high and low versions.
        ************************************************************/
        if ("0004030104000F03".equals(StringUtil.byte2HexStr(cardVersionInfo))) {
            return true;
        }
        if ("0004030204000F03".equals(StringUtil.byte2HexStr(cardVersionInfo))) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // atqa, sak and cardVersionInfo are wrapped in single quotes; snr is not.
        return "UltraLightInfo {snr=" + StringUtil.byte2HexStr(snr) + ", atqa='" + StringUtil.byte2HexStr(atqa) + "', sak='"
                + StringUtil.byte2HexStr(sak) + "', isUltraLightC=" + isUltraLightC + ", cardVersionInfo='" + StringUtil.byte2HexStr(cardVersionInfo) + "'}";
    }

}
