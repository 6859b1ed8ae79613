package com.evretec.aidl.pinservice;

/**
 * The caller's listener of a PIN entry on the other device: the su806 listener, whose PIN entry does the work.
 */
public interface OperationPinListener extends com.welbera.aidl.pinservice.OperationPinListener {
}
