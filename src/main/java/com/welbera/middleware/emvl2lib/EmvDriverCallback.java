package com.welbera.middleware.emvl2lib;

/**
 * The kernel's card I/O: power, presence and APDU exchange for the contact (ICC) and contactless
 * (RF/PICC) slots. Exchanges return the response length, the others 0; negative on failure.
 */
public interface EmvDriverCallback {
    int ICCPowerDown();

    int ICCPowerOn();

    int ICCApduExchange(byte[] send, byte[] recv);

    int RFApduExchange(byte[] send, byte[] recv);

    int RFPowerDown();

    int RFPowerUp();

    int ICCardPresent();

    int PiccPresent();

    int PiccActivate();

    int PiccDeselect();
}
