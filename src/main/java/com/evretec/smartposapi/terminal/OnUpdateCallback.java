package com.evretec.smartposapi.terminal;

/**
 * The update callback of this backend: the su806 callback, so it goes to the su806 update as is.
 */
public interface OnUpdateCallback extends com.welbera.smartposapi.callback.OnUpdateCallback {
}
