package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import evretec.serialport.SerialPort;

/**
 * Stand-in for the serial-port natives of the other device (its "evretec_serial_port" library):
 * open gives the descriptor of the device path's line (SerialLine) for the terminal's device files
 * that the code names (SerialPort.DEVICE_USB, DEVICE_FINGER), close closes it. Registered
 * for the host and the tests in robolectric.properties.
 */
@Implements(value = SerialPort.class, isInAndroidSdk = false)
public class ShadowSerialPort {
    private static final Map<FileDescriptor, SerialLine> LINES = new ConcurrentHashMap<>();

    @RealObject
    private SerialPort realPort;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** A path that the terminal lacks or cannot open gives null, as the native open does. */
    @Implementation
    protected static FileDescriptor open(String path, int baudrate) {
        if (!path.equals(SerialPort.DEVICE_USB) && !path.equals(SerialPort.DEVICE_FINGER)) {
            return null;
        }
        try {
            SerialLine line = SerialLine.open(path);
            LINES.put(line.fd(), line);
            return line.fd();
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected void close() {
        FileDescriptor fd = ReflectionHelpers.getField(realPort, "mFd");
        SerialLine line = fd == null ? null : LINES.remove(fd);
        try {
            if (line != null) {
                line.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
