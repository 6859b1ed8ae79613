package host;

import android.app.SunSDKManagers;

import com.welbera.aidl.pinservice.PinPad;
import com.welbera.spcommandservice.command.CommandTransfer;

import java.io.File;

/**
 * Stand-in for the terminal's "sunsdk" system service: it hands out the SP command service of the
 * device stand-in and keeps the service's own settings as plain state.
 */
public class SunSdk extends SunSDKManagers.Default {
    public final SpDevice sp = new SpDevice();
    public final CardArea cards = new CardArea();
    public final PinPadService pinService = new PinPadService();
    public final PrinterArea printer = new PrinterArea(new File("target/printout"));

    public SunSdk() {
        sp.areas.add(cards);
        sp.areas.add(new KeyArea());
        sp.areas.add(printer);
    }

    @Override
    public CommandTransfer getSPCommandService() {
        return sp;
    }

    @Override
    public PinPad getPinService() {
        return pinService.pinPad;
    }
}
