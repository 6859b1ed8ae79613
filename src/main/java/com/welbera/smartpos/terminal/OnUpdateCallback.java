/*
 * Listener for an update: progress percentage, final boolean result, and error code with message.
 */
package com.welbera.smartpos.terminal;

public interface OnUpdateCallback{
    public void onProgress(int percent);
    public void onEndUpdate(boolean result);
    public void onError(String code,String msg);
}
