package com.lordador.callback;

/**
 * The contactless kernel's card reader: poll for a card, activate it, exchange APDUs, deactivate.
 * Each call returns 0 (transmit: the response length) or a negative error code.
 */
public interface Reader {
    int transmit(byte[] cmd, byte[] resp, byte respLen);

    int active();

    int deactive();

    int poll(int waitMs);

    void cancel();
}
