package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the start command (./run): Robolectric stands for the terminal's Android, with the
 * stand-ins of this folder registered as the device would offer them.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    public static final String SU806 = "sl8541e_su806_v2";
    /** The scanner service stand-in of the run. */
    public static Scanner scanner;
    /** The "sunsdk" stand-in of the last install, with the device areas a run presents cards etc. through. */
    public static SunSdk sunSdk;

    /**
     * Registers the stand-ins; su806 picks the su806 backend, else the other device's. Called
     * before anything loads com.welbera.smartpos.DeviceMaster, which reads the device once.
     */
    public static SunSdk install(boolean su806) {
        ShadowBuild.setDevice(su806 ? SU806 : "other");
        Application app = RuntimeEnvironment.getApplication();
        sunSdk = new SunSdk();
        shadowOf(app).setSystemService("sunsdk", sunSdk);
        scanner = new Scanner();
        shadowOf(app).setSystemService("mtdapos", scanner);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PinPadService.ACTION).setPackage(PinPadService.PACKAGE),
                new ComponentName(PinPadService.PACKAGE, PinPadService.class.getName()), sunSdk.pinService);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        return sunSdk;
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("run.args", "").isEmpty() ? new String[0] : System.getProperty("run.args").split("\n");
        install(!"other".equals(System.getProperty("run.device")));
        System.out.println("device: " + Build.DEVICE);
        if (args.length > 0 && args[0].equals("main")) {
            Class.forName(args[1]).getMethod("main", String[].class)
                    .invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
        }
    }
}
