package com.evretec.smartposapi.apiservice.serialport;

import com.welbera.smartposapi.DeviceMaster;
import com.welbera.smartposapi.sunsdk.SunSdkManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The serial port that the "sunsdk" service offers (its one PC port, whatever the path), for when
 * the device file cannot be opened.
 */
public class SerialPortService extends SerialPortWrapper {
    private final SunSdkManager mSunSdkManager;
    private boolean isOpened;
    /** What availableIn took from the port and no read has had yet. */
    private byte[] pending = new byte[0];

    public SerialPortService(String path) {
        mSunSdkManager = SunSdkManager.getInstance(DeviceMaster.getInstance().getContext());
    }

    @Override
    public boolean openSerialPort(File device, int baudrate) throws IOException {
        try {
            isOpened = mSunSdkManager.openPCSerialPort(baudrate) == 1;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return isOpened;
    }

    @Override
    public boolean isOpened() {
        return isOpened;
    }

    @Override
    public void closeSerialPort() {
        isOpened = false;
        try {
            mSunSdkManager.closePCSerialPort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean writeOnly(byte[] data) throws IOException {
        try {
            mSunSdkManager.writePCSerialPort(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return true;
    }

    /**
     * The service tells no count of waiting bytes: takes what has come, without waiting, and holds
     * it for the next read.
     */
    @Override
    public int availableIn() throws IOException {
        if (pending.length == 0) {
            byte[] buffer = new byte[256];
            pending = Arrays.copyOf(buffer, Math.max(0, read(buffer, buffer.length, 0L)));
        }
        return pending.length;
    }

    @Override
    public void flushOut() {
    }

    @Override
    public int read() throws IOException {
        byte[] buffer = new byte[1];
        return read(buffer) == 1 ? buffer[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Gives what availableIn holds, else blocks until data comes, as a stream's read does.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (pending.length > 0) {
            int count = Math.min(length, pending.length);
            System.arraycopy(pending, 0, buffer, offset, count);
            pending = Arrays.copyOfRange(pending, count, pending.length);
            return count;
        }
        byte[] data = new byte[length];
        int count;
        try {
            count = mSunSdkManager.readPCSerialPortWithBlock(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (count > 0) {
            System.arraycopy(data, 0, buffer, offset, count);
        }
        return count;
    }

    @Override
    public int read(byte[] buffer, int len, long waitMs) throws IOException {
        if (pending.length > 0) {
            return read(buffer, 0, len);
        }
        try {
            return mSunSdkManager.readPCSerialPort(buffer, len, waitMs);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Drops what is waiting: reads without waiting until nothing comes.
     */
    @Override
    public void clearBuffer() throws IOException {
        pending = new byte[0];
        byte[] buffer = new byte[256];
        while (read(buffer, buffer.length, 0L) > 0) {
        }
    }
}
