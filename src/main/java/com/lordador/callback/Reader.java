package com.lordador.callback;

/**
 * The contactless card reader that the contactless kernel drives (through ClssKernel and its
 * native side, which call these methods by name): poll for a card, activate it, exchange APDUs,
 * deactivate it, cancel a wait.
 */
public interface Reader {
    int transmit(byte[] cmd, byte[] apduResponse, byte apduResponseLen);

    int active();

    int deactive();

    int poll(int waitingTime);

    void cancel();
}
