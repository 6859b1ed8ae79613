package welbera.serialport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.Host;
import host.SerialLine;
import host.SunSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The serial port on the other device (its device file, through the serial-port natives). */
@RunWith(RobolectricTestRunner.class)
public class SerialPortOtherTest {

    @Test
    public void talkToTheFarEnd() throws Exception {
        Host.install(false);
        SerialPortSu806Test.talk();
    }

    /** A device file that the terminal lacks: the port falls back to the "sunsdk" PC port. */
    @Test
    public void fallBackToThePcPort() throws Exception {
        Host.install(false);
        com.welbera.smartpos.DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
        SerialPort port = new SerialPort();
        SerialLine farEnd = SerialLine.open(SunSdk.PC_PORT);
        assertTrue(port.openSerialPort(new File("/dev/ttyNOSUCH7"), 9600));
        port.write("HELLO-PC".getBytes());
        byte[] buffer = new byte[8];
        assertEquals("HELLO-PC", new String(buffer, 0, farEnd.read(buffer, 8, 1000)));
        farEnd.write("ANS-77".getBytes());
        assertEquals(6, port.read(buffer, 6, 1000L));
        assertEquals("ANS-77", new String(buffer, 0, 6));
        port.close();
        farEnd.close();
    }
}
