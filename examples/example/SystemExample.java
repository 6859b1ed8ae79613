/*
 * Runs one call or short sequence for each of several SDK helpers, each on the same initialised
 * DeviceMaster. A scanner code is presented before the listener starts, and a latch ends the wait
 * on either result or error. The MTMS config store goes through save, update, read, delete and a
 * read of the deleted key, and the strategy store is queried before and after a record is marked
 * downloaded. A TLV map is encoded, decoded and fed a cut-short record. chmod is tried on a temp
 * file, an empty path and a missing path, and the thread pool and a counting runnable each report
 * through a latch.
 */
package example;

import android.content.Context;

import com.evretec.command.AbsTransfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.scanner.ScannerManager;
import com.evretec.smartposapi.systemupdate.util.MtmsConfigDaoImpl;
import com.evretec.smartposapi.systemupdate.util.Strategy;
import com.evretec.smartposapi.systemupdate.util.StrategyDaoImpl;
import com.welbera.smartpos.systemupdate.tlv.Pair;
import com.welbera.smartpos.systemupdate.tlv.TagHexValue;
import com.welbera.smartpos.systemupdate.tlv.TagStringASCValue;
import com.welbera.smartpos.systemupdate.tlv.TlvUtil;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.utils.BytesUtil;
import com.welbera.utils.shell.ShellCmdHelper;
import com.welbera.utils.thread.CountRunnable;
import com.welbera.utils.thread.ThreadPoolUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.Host;

/**
 * The evretec echo test, the scanner, the MTMS store, the system-update TLV codec, the shell and
 * the thread helpers: DEVICE=other ./run main example.SystemExample [code]
 */
public class SystemExample {
    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceMaster.getInstance().init(context);
        System.out.println("echo (device answers): " + AbsTransfer.getInstance().getDeviceInfoForTestEcho());

        // Scanner: the run puts a code in front of it; the listener powers on, reads, powers off.
        Host.scanner.present(args.length > 0 ? args[0] : "6901234567892");
        // Both onResult and onError count down, so the await returns on either outcome.
        CountDownLatch scanned = new CountDownLatch(1);
        ScannerManager.getInstance().startListeningScanCallbacks(new ScannerManager.OnScanResultCallback() {
            public void onResult(byte[] result) {
                System.out.println("scanner read: " + new String(result));
                scanned.countDown();
            }

            public void onError(SDKException e) {
                System.out.println("scanner error: " + e.getErrCode() + " " + e.getMessage());
                scanned.countDown();
            }
        });
        // Waits at most five seconds and ignores whether the latch reached zero, so the run goes
        // on even with no scan.
        scanned.await(5, TimeUnit.SECONDS);

        // MTMS store
        MtmsConfigDaoImpl config = new MtmsConfigDaoImpl(context);
        // Each call prints its return value; the last get asks for the key just deleted.
        System.out.println("config save: " + config.save("server", "10.0.0.1"));
        System.out.println("config update: " + config.update("server", "10.0.0.2"));
        System.out.println("config server: " + config.get("server"));
        System.out.println("config delete: " + config.delete("server"));
        System.out.println("config server (missing record): " + config.get("server"));
        StrategyDaoImpl strategies = new StrategyDaoImpl(context);
        // app-b is saved before app-a even though its updatetime string is later; only the id of
        // the second save is kept.
        strategies.save(strategy("app-b", "20240102"));
        long id = strategies.save(strategy("app-a", "20240101"));
        // "0" matches the downloaded value that strategy() gives every record.
        Strategy first = strategies.getFirst("0");
        System.out.println("strategy saved id " + id + ", first to download: " + first.getProgramid());
        first.setDownloaded("1");
        // After first is updated with downloaded "1", the same query runs again.
        System.out.println("strategy update: " + strategies.update(first) + ", next: " + strategies.getFirst("0").getProgramid());

        // TLV codec
        Map<String, Pair<Integer, byte[]>> tlv = new HashMap<>();
        // Both values go into one map with put, and encodingTLV turns that map into bytes.
        new TagStringASCValue<String>("9F1E", "81332120").put(tlv);
        new TagHexValue<Integer>("9F19", 1000).put(tlv);
        byte[] encoded = TlvUtil.encodingTLV(tlv);
        // bcd2str prints the encoded bytes as hex digits.
        System.out.println("tlv encoded: " + BytesUtil.bcd2str(encoded));
        System.out.println("tlv 9F1E: " + new TagStringASCValue<String>("9F1E").getValue(TlvUtil.decodingTLV(encoded)));
        try {
            // The tag 9F1E is given length 08, but only three value bytes follow; any
            // RuntimeException the decoder throws is printed.
            TlvUtil.decodingTLV(BytesUtil.str2Bcd("9F1E08383133"));
        } catch (RuntimeException e) {
            System.out.println("tlv cut short: " + e.getMessage());
        }

        // Shell, on a file made here
        File file = File.createTempFile("system-example", ".txt");
        ShellCmdHelper shell = ShellCmdHelper.getInstance();
        // The three calls differ only in path: a file that exists, an empty string, and a path
        // with ".missing" added.
        System.out.println("shell chmod 600: " + shell.chmod("600", file.getPath()));
        System.out.println("shell chmod (empty path): " + shell.chmod("600", ""));
        System.out.println("shell chmod (missing file): " + shell.chmod("600", file.getPath() + ".missing"));
        // The temp file is removed once the chmod calls are done.
        file.delete();

        // Threads
        CountDownLatch ran = new CountDownLatch(1);
        // The task prints its thread's name and releases the latch, which is waited on for at most
        // five seconds.
        ThreadPoolUtil.getInstance().execute(() -> {
            System.out.println("pool task on " + Thread.currentThread().getName());
            ran.countDown();
        });
        ran.await(5, TimeUnit.SECONDS);
        CountDownLatch finished = new CountDownLatch(1);
        // The runnable goes on its own thread, and onFinish releases the latch that main waits on.
        new Thread(new CountRunnable(200, 100, new CountRunnable.OnCountListener() {
            public void onTick() {
                System.out.println("count tick");
            }

            public void onFinish() {
                System.out.println("count finished");
                finished.countDown();
            }
        })).start();
        finished.await(5, TimeUnit.SECONDS);
    }

    /**
     * Fills every field a record gets here, with type "1", version "1.0" and downloaded "0", so
     * getFirst("0") finds new records.
     */
    private static Strategy strategy(String programid, String updatetime) {
        Strategy s = new Strategy();
        s.setProgramid(programid);
        s.setUpdatetime(updatetime);
        s.setType("1");
        s.setVersion("1.0");
        s.setDownloaded("0");
        return s;
    }
}
