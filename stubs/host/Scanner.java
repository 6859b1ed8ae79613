package host;

import android.os.IBinder;

import com.evretec.mtdapos.aidl.MtdaPosService;
import com.evretec.smartposapi.aidl.ISmartPosApi;
import com.evretec.smartposapi.scanner.IScannerManager;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Stand-in for the terminal's scanner service, the "mtdapos" system service (MtdaPosService): its
 * API binder hands out a scanner that, while powered on, reads the codes the run puts in front of
 * it, one per read, in order.
 */
public class Scanner extends MtdaPosService.Stub {
    private final Queue<byte[]> codes = new ArrayDeque<>();
    private boolean powered;

    /** Puts a code in front of the scanner; a read after power on returns it. */
    public synchronized void present(String code) {
        codes.add(code.getBytes());
    }

    public synchronized boolean isPowered() {
        return powered;
    }

    private final IScannerManager.Stub scanner = new IScannerManager.Stub() {
        public boolean isSupported() {
            return true;
        }

        public void powerOn() {
            synchronized (Scanner.this) {
                powered = true;
            }
        }

        public void powerOff() {
            synchronized (Scanner.this) {
                powered = false;
            }
        }

        public byte[] read() {
            synchronized (Scanner.this) {
                return powered ? codes.poll() : null;
            }
        }
    };

    private final ISmartPosApi.Stub api = new ISmartPosApi.Stub() {
        public IBinder getScannerManager() {
            return scanner;
        }
    };

    public String getName() {
        return "mtdapos";
    }

    public IBinder getBinder() {
        return api;
    }

    public IBinder getSubBinder() {
        return null;
    }
}
