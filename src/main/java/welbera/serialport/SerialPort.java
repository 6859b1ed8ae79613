/*
 * Exposes one serial port API over two backends chosen by DeviceMaster.mSu806Device when the
 * constructor runs: the SunSdkManager singleton's PC serial port, or an evretec SerialPort
 * instance. Every method rereads the flag and forwards to the matching backend, so the flag must
 * keep the value it had at construction, or the unassigned backend field is dereferenced.
 */
package welbera.serialport;

import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartposapi.sunsdk.SunSdkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    public boolean stopRead = false;
    public static final String DEVICE_USB = "/dev/ttyGS0";
    public static final String DEVICE_FINGER = "/dev/ttyHSL0";
    private evretec.serialport.SerialPort mEvretecSerialPort;
    private SunSdkManager sunSdkManager;

    public SerialPort() {

        // Only one of the two backend fields is assigned; the other stays null for the object's
        // life.
        if (DeviceMaster.mSu806Device) {
            sunSdkManager = SunSdkManager.getInstance(DeviceMaster.getInstance().getContext());
        } else {
            mEvretecSerialPort = new evretec.serialport.SerialPort();
        }
    }


    /**
     * close and closeSerialPort do the same thing.
     */
    public void close() throws Exception {
        if (DeviceMaster.mSu806Device) {
            sunSdkManager.closePCSerialPort();
        } else {
            mEvretecSerialPort.closeSerialPort();
        }
    }

    public void closeSerialPort() throws Exception {
        if (DeviceMaster.mSu806Device) {
            sunSdkManager.closePCSerialPort();
        } else {
            mEvretecSerialPort.closeSerialPort();
        }
    }

    public InputStream getInputStream() {
        if (DeviceMaster.mSu806Device) {
            // Stream access exists only on the evretec backend; the SDK branch throws here.
            throw new UnsupportedOperationException("Unsupported");
        } else {
            return mEvretecSerialPort.getInputStream();
        }
    }

    public OutputStream getOutputStream() {
        if (DeviceMaster.mSu806Device) {
            // The SDK branch returns null instead of throwing as getInputStream does, so callers
            // must check for null.
            return null;
        } else {
            return mEvretecSerialPort.getOutputStream();
        }
    }

    public boolean openSerialPort(File device, int baudrate) throws Exception {
        if (DeviceMaster.mSu806Device) {
            // The SDK backend ignores the device file and reports success only when its open
            // returns 1; any other code gives false.
            return sunSdkManager.openPCSerialPort(baudrate) == 1;
        } else {
            return mEvretecSerialPort.openSerialPort(device, baudrate);
        }
    }

    public int read(byte[] recvBuf, int recvLen, long waitTime) throws Exception {
        // Waits at most waitTime for up to recvLen bytes; the same holds for both other read
        // methods.
        if (DeviceMaster.mSu806Device) {
            return sunSdkManager.readPCSerialPort(recvBuf, recvLen, waitTime);
        } else {
            return mEvretecSerialPort.read(recvBuf, recvLen, waitTime);
        }
    }

    public int read(byte[] recvData, long waitTime) throws Exception {
        if (DeviceMaster.mSu806Device) {
            // Example: a 64-byte array requests up to 64 bytes, since the whole array length is
            // passed as the count.
            return sunSdkManager.readPCSerialPort(recvData, recvData.length, waitTime);
        } else {
            return mEvretecSerialPort.read(recvData, waitTime);
        }
    }

    public int read2(byte[] recvBuf, int recvLen, long waitTime) throws Exception {
        if (DeviceMaster.mSu806Device) {
            // On the SDK backend read2 is identical to the three-argument read; only the evretec
            // branch tells them apart.
            return sunSdkManager.readPCSerialPort(recvBuf, recvLen, waitTime);
        } else {
            return mEvretecSerialPort.read2(recvBuf, recvLen, waitTime);
        }
    }

    public void setmFileInputStream(FileInputStream mFileInputStream) {
        if (DeviceMaster.mSu806Device) {
            // Stream replacement works only on the evretec backend; the SDK branch throws.
            throw new UnsupportedOperationException("Unsupported");
        } else {
            mEvretecSerialPort.setmFileInputStream(mFileInputStream);
        }
    }

    public void setmFileOutputStream(FileOutputStream mFileOutputStream) {
        if (DeviceMaster.mSu806Device) {
            throw new UnsupportedOperationException("Unsupported");
        } else {
            mEvretecSerialPort.setmFileOutputStream(mFileOutputStream);
        }
    }

    public void write(byte[] s) throws Exception {
        if (DeviceMaster.mSu806Device) {
            // On the SDK backend write and writeOnly both call the same SDK write, so they differ
            // only on the evretec branch.
            sunSdkManager.writePCSerialPort(s);
        } else {
            mEvretecSerialPort.write(s);
        }
    }

    public void writeOnly(byte[] s) throws Exception {
        if (DeviceMaster.mSu806Device) {
            sunSdkManager.writePCSerialPort(s);
        } else {
            mEvretecSerialPort.writeOnly(s);
        }
    }
}
