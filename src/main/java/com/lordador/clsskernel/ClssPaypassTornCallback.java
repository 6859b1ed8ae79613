package com.lordador.clsskernel;

/**
 * Where the kernel keeps the PayPass torn records of interrupted transactions.
 */
public abstract class ClssPaypassTornCallback {
    public abstract boolean add(byte[] record, int maxNumberOfRecord);

    public abstract int getNum();

    public abstract byte[] read(int index);

    public abstract void delete(int index);

    public abstract void clearAll();
}
