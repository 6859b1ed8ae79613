package com.lordador.clsskernel;

/**
 * Receives the PayPass outcome messages (TLV).
 */
public interface ClssPaypassSystemListener {
    void sendOutcome(byte[] outcome);
}
