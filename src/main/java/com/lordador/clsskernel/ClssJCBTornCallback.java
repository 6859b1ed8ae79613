package com.lordador.clsskernel;

/**
 * Where the kernel keeps the JCB torn record of an interrupted transaction.
 */
public abstract class ClssJCBTornCallback {
    public abstract boolean add(byte[] record);

    public abstract byte[] read();

    public abstract void clearAll();
}
