package welbera.serialport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The serial port on the other device (its device file, through the serial-port natives). */
@RunWith(RobolectricTestRunner.class)
public class SerialPortOtherTest {

    @Test
    public void talkToTheFarEnd() throws Exception {
        Host.install(false);
        SerialPortSu806Test.talk();
    }
}
