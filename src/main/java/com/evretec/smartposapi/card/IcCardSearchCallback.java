package com.evretec.smartposapi.card;

/**
 * The evretec name of the su806 search callback; the same constants and method.
 */
public interface IcCardSearchCallback extends com.welbera.smartposapi.callback.IcCardSearchCallback {
}
