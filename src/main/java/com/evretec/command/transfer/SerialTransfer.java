package com.evretec.command.transfer;

import android.content.Context;

import com.evretec.aidl.command.TransferResult;
import com.evretec.exception.SDKException;

import java.io.IOException;

/**
 * The direct-UART fallback, used while the SP command service is not found. The frame on the
 * UART is built by that service and is not part of this SDK, so every command reports the
 * service as disconnected.
 */
public class SerialTransfer {
    private static SerialTransfer instance = null;

    private SerialTransfer() {
    }

    public static synchronized SerialTransfer getInstance() {
        if (instance == null) {
            instance = new SerialTransfer();
        }
        return instance;
    }

    public void bind(Context context) {
    }

    public TransferResult translate(byte[] reqData, byte[] respData, int timeOut, int transferMode) throws SDKException {
        throw new SDKException(SDKException.COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED);
    }

    public TransferResult translate(byte[] reqData, byte[] respData, int timeOut) throws SDKException {
        return translate(reqData, respData, timeOut, 0);
    }

    public void setCustomBaudrateModel() {
    }

    public void setNormalBaudrateModel() {
    }

    public boolean connect(int mode) {
        return false;
    }

    public void write(byte[] reqData) throws IOException {
        throw new IOException("Unsupported");
    }
}
