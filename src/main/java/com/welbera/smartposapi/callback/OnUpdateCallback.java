/*
 * Listener declaring progress percentage, end-of-update result, and error code-and-message
 * callbacks.
 */
package com.welbera.smartposapi.callback;

public interface OnUpdateCallback {
    public void onProgress(int percent);

    public void onEndUpdate(boolean result);

    public void onError(String code, String msg);
}
