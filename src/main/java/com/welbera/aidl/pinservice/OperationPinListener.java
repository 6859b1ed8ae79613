package com.welbera.aidl.pinservice;

/**
 * The caller's listener of a PIN entry started by com.welbera.smartposapi.ped.Ped: each key, then
 * the PIN block, a cancel or an error. A plain interface; the binder side is PinPadInputListener.
 */
public interface OperationPinListener {
    void onInput(int key, int len);

    void onConfirm(byte[] pinBlock, boolean isNonPinInput);

    void onCancel();

    void onError(int errorCode);
}
