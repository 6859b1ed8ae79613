package com.welbera.middleware.emvl2lib;

/**
 * What EmvCallback.getPin hands back to the kernel: 0 or an error code, and the PIN data.
 */
public class EmvCallbackGetPinResult {
    private int errorCode;
    private byte[] pin;

    public EmvCallbackGetPinResult(int errorCode, byte[] pin) {
        this.errorCode = errorCode;
        this.pin = pin;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
