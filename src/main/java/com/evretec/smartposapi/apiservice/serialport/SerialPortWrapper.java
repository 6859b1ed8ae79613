package com.evretec.smartposapi.apiservice.serialport;

import java.io.File;
import java.io.IOException;

/**
 * A serial port: the byte I/O that each kind of port gives, and the write and timed reads built on it.
 */
public abstract class SerialPortWrapper {

    public abstract boolean openSerialPort(File device, int baudrate) throws SecurityException, IOException;

    public abstract void closeSerialPort();

    public abstract boolean isOpened();

    public abstract boolean writeOnly(byte[] data) throws IOException;

    public abstract int availableIn() throws IOException;

    public abstract void flushOut() throws IOException;

    public abstract int read() throws IOException;

    public abstract int read(byte[] buffer) throws IOException;

    public abstract int read(byte[] buffer, int offset, int length) throws IOException;

    public abstract void clearBuffer() throws IOException;

    public boolean write(byte[] data) throws IOException {
        boolean ret = writeOnly(data);
        flushOut();
        return ret;
    }

    /**
     * Reads until len bytes have come or waitMs has passed, and returns how many came (0 when none).
     */
    public int read(byte[] buffer, int len, long waitMs) throws IOException {
        long end = System.currentTimeMillis() + waitMs;
        int count = 0;
        while (count < len) {
            int available = availableIn();
            if (available > 0) {
                count += read(buffer, count, Math.min(available, len - count));
            } else if (System.currentTimeMillis() >= end) {
                break;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return count;
    }

    public int read(byte[] buffer, long waitMs) throws IOException {
        return read(buffer, buffer.length, waitMs);
    }

    public int read2(byte[] buffer, int len, long waitMs) throws IOException {
        return read(buffer, len, waitMs);
    }
}
