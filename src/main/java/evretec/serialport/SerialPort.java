/*
 * Drives a serial device through a native file descriptor, and falls back to a service-backed port
 * when the native open yields no descriptor. openSerialPort closes any earlier port, records the
 * path, powers the device if needed, then either wraps the descriptor in input and output streams
 * or opens the service. Each I/O method checks the streams first and the service second, so the
 * native descriptor wins whenever it is set. The isOpened flag gates closeSerialPort, which powers
 * off, then closes the streams, the native handle and the service in that order.
 */
package evretec.serialport;

import android.os.SystemClock;
import android.util.Log;

import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.apiservice.serialport.SerialPortService;
import com.evretec.smartposapi.apiservice.serialport.SerialPortWrapper;
import com.evretec.utils.CloseUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort extends SerialPortWrapper {

    private static final String TAG = "SerialPort";

    private static final boolean DEBUG = true;

    public static final String DEVICE_USB = "/dev/ttyGS0";
    public static final String DEVICE_FINGER = "/dev/ttyHSL0";
    public boolean stopRead = false;

    static {
        // Loaded when the class initialises, so the native open and close methods are bound before
        // any instance can call them.
        System.loadLibrary("evretec_serial_port");
    }
    private SerialPortService mSerialPort;
    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    private K21GpioController mK21GpioController = new K21GpioController();
    private String path;
    /**
     * Guards closeSerialPort: a close releases power, streams and service only while this is true,
     * which is why the open fallback sets it before closing.
     */
    private boolean isOpened;


    @Override
    public void closeSerialPort() {
        if (isOpened) {
            isOpened = false;
            powerOff();
            CloseUtils.closeIO(mFileInputStream);
            CloseUtils.closeIO(mFileOutputStream);
            mFileInputStream = null;
            mFileOutputStream = null;
            try {
                // Errors from the native close are swallowed so the service port below is still
                // released.
                close();
            } catch (Exception | Error e) {
            }

            if (mSerialPort != null) {
                mSerialPort.closeSerialPort();
                mSerialPort = null;
            }
        }
    }


    private void powerOn() {
        // The literal matches DEVICE_FINGER, so only that device has its power switched; path must
        // already hold the current device when this runs.
        if ("/dev/ttyHSL0".equals(path)) {
            Log.d(TAG, "税控上电");
            mK21GpioController.X990SetGpioValue(89, 1);
            // Gives the device 100 ms after power-up before the native open is attempted.
            SystemClock.sleep(100);
        }
    }

    private void powerOff() {
        if ("/dev/ttyHSL0".equals(path)) {
            Log.d(TAG, "税控下电");
            mK21GpioController.X990SetGpioValue(89, 0);
        }
    }


    @Override
    public boolean openSerialPort(File device, int baudrate) throws SecurityException, IOException {
        Log.d(TAG, "path" + device.getPath());
        // Releases any earlier port, including its power and service, before the path field is
        // overwritten, because powerOff decides by the old path.
        closeSerialPort();
        path = device.getPath();
        powerOn();
        mFd = open(device.getAbsolutePath(), baudrate);
        // A null descriptor switches to the service. If the service throws, the port is released
        // and an IOException carrying the original error is raised.
        if (mFd == null) {
            Log.e(TAG, "native open returns null");
            // Fall back to the service-based serial port
            Throwable cause = null;
            try {
                mSerialPort = new SerialPortService(path);
                mSerialPort.openSerialPort(device, baudrate);
                // Example: the service opens but reports false; isOpened is forced true so the
                // close guard passes, the close resets it to false, and the method returns false.
                isOpened = mSerialPort.isOpened();
                if (!isOpened) {
                    isOpened = true;
                    closeSerialPort();
                }
                return isOpened;
            } catch (Exception | Error e) {
                // release the service port and power before reporting the error
                cause = e;
                isOpened = true;
                closeSerialPort();
            }
            throw new IOException(cause);
        }
        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
        isOpened = true;
        return true;
    }


    public InputStream getInputStream() {
        return mFileInputStream;
    }


    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public native void close();

    /**
     * Replaces the stream used by reads, availableIn and clearBuffer, and closed by
     * closeSerialPort; the previous stream is not closed here.
     */
    public void setmFileInputStream(FileInputStream mFileInputStream) {
        this.mFileInputStream = mFileInputStream;
    }

    public void setmFileOutputStream(FileOutputStream mFileOutputStream) {
        this.mFileOutputStream = mFileOutputStream;
    }

    private static native FileDescriptor open(String path, int baudrate);

    @Override
    public boolean writeOnly(byte[] data) throws IOException {
        // Unlike the read methods, a port with neither streams nor service returns false here
        // instead of throwing.
        if (mFileOutputStream != null) {
            mFileOutputStream.write(data);
            return true;
        } else if (mSerialPort != null) {
            mSerialPort.writeOnly(data);
            return true;
        }
        return false;
    }

    @Override
    public boolean isOpened() {
        // While the service is in use its own open state is reported, not the local flag.
        return mSerialPort != null ? mSerialPort.isOpened() : isOpened;
    }

    @Override
    public int availableIn() throws IOException {
        if (mFileInputStream != null) {
            return mFileInputStream.available();
        } else if (mSerialPort != null) {
            return mSerialPort.availableIn();
        } else {
            throw new IOException("The serial port is not open");
        }
    }

    @Override
    public void flushOut() throws IOException {
        if (mFileOutputStream != null) {
            mFileOutputStream.flush();
        } else if (mSerialPort != null) {
            mSerialPort.flushOut();
        } else {
            throw new IOException("The serial port is not open");
        }
    }

    @Override
    public int read() throws IOException {
        if (mFileInputStream != null) {
            // Returns the next byte as 0 to 255, or -1 at end of stream, following the InputStream
            // contract.
            return mFileInputStream.read();
        } else if (mSerialPort != null) {
            return mSerialPort.read();
        } else {
            throw new IOException("The serial port is not open");
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (mFileInputStream != null) {
            return mFileInputStream.read(buffer);
        } else if (mSerialPort != null) {
            return mSerialPort.read(buffer);
        } else {
            throw new IOException("The serial port is not open");
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (mFileInputStream != null) {
            return mFileInputStream.read(buffer, offset, length);
        } else if (mSerialPort != null) {
            return mSerialPort.read(buffer, offset, length);
        }
        throw new IOException("The serial port is not open");
    }

    @Override
    public void clearBuffer() throws IOException {
        if (mFileInputStream != null) {
            // Drains pending input one byte at a time until available reports zero; bytes arriving
            // during the loop are consumed too.
            while (mFileInputStream.available() > 0) {
                mFileInputStream.read();
            }
        }
        if (mFileOutputStream != null) {
            mFileOutputStream.flush();
        }
        // Unlike the other I/O methods, a port with neither streams nor service makes this a no-op
        // rather than an IOException.
        if (mSerialPort != null) {
            mSerialPort.clearBuffer();
        }
    }
}
