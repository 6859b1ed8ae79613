/*
 * Keeps the service's settings as plain fields, with the key and status-bar flags in a map that
 * reads true until set. The SpDevice it returns has four areas, registered by the constructor:
 * terminal, cards, keys and printer. Security status, clock and SP reset go to the TermArea. The
 * PC port calls go through a SerialLine opened on PC_PORT: reads give -1 while it is closed, and
 * writes throw. The boot-image and update setters return -1 unless the path is a regular file, and
 * the updates record that file's name as the version.
 */
package host;

import android.app.SunSDKManagers;
import android.os.RemoteException;

import com.welbera.aidl.pinservice.PinPad;
import com.welbera.spcommandservice.command.CommandTransfer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the terminal's "sunsdk" system service: it hands out the SP command service of the
 * device stand-in and keeps the service's own settings as plain state.
 */
public class SunSdk extends SunSDKManagers.Default {
    public static final String PC_PORT = "/dev/ttyGS0";
    public final SpDevice sp = new SpDevice();
    public final TermArea term = new TermArea();
    /** The key and status-bar states ("recent", "home", "power", "back", "statusbar"): true = valid. */
    public final Map<String, Boolean> states = new HashMap<>();
    public int chargingLed;
    public boolean adb, devMode, touchPanel = true;
    public String bootLogo, bootAnimation, oemVersion = "OEM_V1.0", privateVersion = "PRIVATE_V1.0";
    private SerialLine pcLine;
    public final CardArea cards = new CardArea();
    public final PinPadService pinService = new PinPadService();
    public final PrinterArea printer = new PrinterArea(new File("target/printout"));

    public SunSdk() {
        sp.areas.add(term);
        sp.areas.add(cards);
        sp.areas.add(new KeyArea());
        sp.areas.add(printer);
    }

    @Override
    public CommandTransfer getSPCommandService() {
        return sp;
    }

    @Override
    public String getSunSDKApiVersion() {
        return "1.0";
    }

    @Override
    public boolean getKeyRecentState() {
        return states.getOrDefault("recent", true);
    }

    @Override
    public void setKeyRecentState(boolean valid) {
        states.put("recent", valid);
    }

    @Override
    public boolean getKeyHomeState() {
        return states.getOrDefault("home", true);
    }

    @Override
    public void setKeyHomeState(boolean valid) {
        states.put("home", valid);
    }

    @Override
    public boolean getKeyPowerState() {
        return states.getOrDefault("power", true);
    }

    @Override
    public void setKeyPowerState(boolean valid) {
        states.put("power", valid);
    }

    @Override
    public boolean getKeyBackState() {
        return states.getOrDefault("back", true);
    }

    @Override
    public void setKeyBackState(boolean valid) {
        states.put("back", valid);
    }

    @Override
    public boolean getStatusbarState() {
        return states.getOrDefault("statusbar", true);
    }

    @Override
    public void setStatusbarState(boolean shown) {
        states.put("statusbar", shown);
    }

    /** The PC port is the loopback line of PC_PORT (SerialLine); 1 = open. */
    @Override
    public int openPCSerialPort(int baudrate) throws RemoteException {
        try {
            pcLine = SerialLine.open(PC_PORT);
            return 1;
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public void closePCSerialPort() throws RemoteException {
        try {
            if (pcLine != null) {
                pcLine.close();
            }
            pcLine = null;
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public int readPCSerialPort(byte[] data, int readlen, long timeout) throws RemoteException {
        return read(data, readlen, timeout);
    }

    @Override
    public int readPCSerialPortWithBlock(byte[] data) throws RemoteException {
        return read(data, data.length, -1);
    }

    @Override
    public void writePCSerialPort(byte[] data) throws RemoteException {
        try {
            if (pcLine == null) {
                throw new RemoteException("port closed");
            }
            pcLine.write(data);
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    private int read(byte[] data, int len, long timeout) throws RemoteException {
        try {
            return pcLine == null ? -1 : pcLine.read(data, len, timeout);
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public int setBootLogo(String path) {
        if (!new File(path).isFile()) {
            return -1;
        }
        bootLogo = path;
        return 0;
    }

    @Override
    public int setBootAnimation(String path) {
        if (!new File(path).isFile()) {
            return -1;
        }
        bootAnimation = path;
        return 0;
    }

    @Override
    public int setAdbDebug(boolean enable) {
        adb = enable;
        return 0;
    }

    @Override
    public void setAndroidToDevMode() {
        devMode = true;
    }

    @Override
    public int wakeUpSP() {
        return 0;
    }

    @Override
    public int reSetSP() {
        term.restart();
        return 0;
    }

    @Override
    public int setChargingLed(int state) {
        chargingLed = state;
        return 0;
    }

    @Override
    public int setTPStatus(boolean enable) {
        touchPanel = enable;
        return 0;
    }

    @Override
    public int getSPSecurityStatus() {
        return term.attackState();
    }

    @Override
    public boolean setSPTime(String time) {
        return term.setClock(time);
    }

    @Override
    public String getSPTime() {
        return term.now();
    }

    @Override
    public String getOemVersion() {
        return oemVersion;
    }

    @Override
    public String getPrivateVersion() {
        return privateVersion;
    }

    /** Installs an OEM package file: its name becomes the OEM version. */
    @Override
    public int updateOEM(String path) {
        if (!new File(path).isFile()) {
            return -1;
        }
        oemVersion = new File(path).getName();
        return 0;
    }

    @Override
    public int updatePrivate(String path) {
        if (!new File(path).isFile()) {
            return -1;
        }
        privateVersion = new File(path).getName();
        return 0;
    }

    @Override
    public PinPad getPinService() {
        return pinService.pinPad;
    }
}
