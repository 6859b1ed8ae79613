/*
 * Each method answers one request with a returned value: a PIN result, an int for the list choice,
 * DES ECB or CBC output, a mode number, or a CardInfo.
 */
package com.welbera.middleware.emvl2lib;

import com.welbera.smartpos.magcard.CardInfo;

/**
 * Upcalls of the kernel's Vi218 test mode.
 */
public interface Vi218ModeCallBack {
    EmvCallbackGetPinResult getPin(int type, int payIndex, byte[] pan);

    int aidSelect(String[] list);

    byte[] Crypt_DESECB(byte[] typeStr, byte[] data);

    byte[] Crypt_DESCBC(byte[] typeStr, byte[] data);

    int getEncryptionMode(byte[] typeStr);

    CardInfo readMC();
}
