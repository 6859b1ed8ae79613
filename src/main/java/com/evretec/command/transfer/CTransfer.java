package com.evretec.command.transfer;

import android.content.Context;

import com.evretec.aidl.command.TransferResult;

/**
 * The native SP channel. The terminal offers none (no native channel is in this SDK), so there
 * is no instance and AbsTransfer passes over it.
 */
public class CTransfer {

    public static CTransfer getInstance() {
        return null;
    }

    public boolean isSupport() {
        return false;
    }

    public void setContext(Context context) {
    }

    public TransferResult translate(byte[] reqData, byte[] respData, int timeOut, int transferMode) {
        throw new UnsupportedOperationException("Unsupported");
    }

    public TransferResult translateForEcho(byte[] reqData, byte[] respData, int timeOut) {
        throw new UnsupportedOperationException("Unsupported");
    }

    public void setCustomBaudrateModel() {
        throw new UnsupportedOperationException("Unsupported");
    }

    public void setNormalBaudrateModel() {
        throw new UnsupportedOperationException("Unsupported");
    }

    public boolean connectK21(int mode) {
        throw new UnsupportedOperationException("Unsupported");
    }

    public void write(byte[] reqData) {
        throw new UnsupportedOperationException("Unsupported");
    }
}
