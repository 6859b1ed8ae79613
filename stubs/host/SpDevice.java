package host;

import com.welbera.spcommandservice.command.CommandTransfer;
import com.welbera.spcommandservice.command.TransferResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal's secure processor (SP) as the "sunsdk" service's SP command service
 * reaches it: each command frame (a two-byte code and its params) goes to the area of the device
 * that knows the code, and its reply comes back as the service would return it.
 */
public class SpDevice extends CommandTransfer.Stub {

    /** One part of the device: the reply to a command it knows, or null for any other. */
    public interface Area {
        TransferResult handle(int cmd, byte[] params) throws Exception;
    }

    public final List<Area> areas = new ArrayList<>();

    public static TransferResult ok(int cmd, byte... params) {
        return reply(cmd, "00", params);
    }

    public static TransferResult reply(int cmd, String respCode, byte... params) {
        return new TransferResult(0, respCode, new byte[]{(byte) (cmd >> 8), (byte) cmd}, params);
    }

    public TransferResult translate(byte[] cmd, byte[] params, int timeout, int transType) {
        int code = (cmd[0] & 0xFF) << 8 | cmd[1] & 0xFF;
        try {
            for (Area area : areas) {
                TransferResult result = area.handle(code, params == null ? new byte[0] : params);
                if (result != null) {
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return reply(code, "FF");
        }
        return reply(code, "01");
    }

    public TransferResult translateForEcho(byte[] cmd, byte[] params, int timeout) {
        return translate(cmd, params, timeout, 0);
    }

    public int getApiVersion() {
        return 1;
    }

    public boolean printLogWithFirmware(boolean enable) {
        return true;
    }

    public boolean connectSP(int baudrate) {
        return true;
    }

    public void setCustomBaudrateModel() {
    }

    public void setNormalBaudrateModel() {
    }

    public void write(byte[] data) {
    }

    public void writeSpData(byte[] data, boolean flag) {
    }

    public void read(byte[] data, int currentLength, long lastTime) {
    }
}
