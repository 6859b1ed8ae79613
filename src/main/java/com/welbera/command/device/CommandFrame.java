/*
 * Holds a one-byte status code and a byte payload for a device command; the code starts at -1,
 * equal to STATE_NONE, until setCode changes it.
 */
package com.welbera.command.device;

public class CommandFrame {

    public static final byte STATE_IDLE = 0;
    public static final byte STATE_BUSY = 1;
    public static final byte STATE_DONE = 2;
    public static final byte STATE_NONE = -1;

    private byte code = -1;
    private byte[] data;

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
