package welbera.serialport;

import com.welbera.smartpos.DeviceMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.Host;
import host.SerialLine;

import static org.junit.Assert.*;

/** The serial port on the su806 (the "sunsdk" PC port), talking to the line's far end. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortSu806Test {

    /** Opens, writes, reads what the far end sends, times out on silence, closes. */
    static void talk() throws Exception {
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
        SerialPort port = new SerialPort();
        SerialLine farEnd = SerialLine.open(SerialPort.DEVICE_USB);
        assertTrue(port.openSerialPort(new File(SerialPort.DEVICE_USB), 115200));
        port.write("PING".getBytes());
        byte[] buffer = new byte[8];
        assertEquals("PING", new String(buffer, 0, farEnd.read(buffer, 4, 1000)));
        farEnd.write("PONG!".getBytes());
        assertEquals("PONG", new String(buffer, 0, port.read(buffer, 4, 1000L)));
        assertEquals("!", new String(buffer, 0, port.read2(buffer, 4, 200L)));
        long start = System.currentTimeMillis();
        assertEquals(0, port.read(buffer, 300L));
        assertTrue(System.currentTimeMillis() - start >= 300);
        port.close();
        try {
            port.write("late".getBytes());
            fail("written after close");
        } catch (Exception e) {
            farEnd.close();
        }
    }

    @Test
    public void talkToTheFarEnd() throws Exception {
        Host.install(true);
        talk();
    }
}
