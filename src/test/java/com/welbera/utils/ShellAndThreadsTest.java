/*
 * Tests the shell helpers and the thread utilities. ShellCmdHelper and ShellmoniterImp report a
 * command's exit status, and ThreadPoolUtil and ThreadExecutor run tasks on worker threads and on
 * the main looper. CountRunnable ticks at an interval until its time is up or it is told to exit.
 * Files live in a TemporaryFolder that JUnit deletes after each test.
 */
package com.welbera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welbera.utils.shell.ShellCmdHelper;
import com.welbera.utils.shell.ShellmoniterImp;
import com.welbera.utils.thread.CountRunnable;
import com.welbera.utils.thread.ThreadExecutor;
import com.welbera.utils.thread.ThreadPoolUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellAndThreadsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shellCommandsReportTheirExitCode() throws Exception {
        // The apostrophe and the space in the name check that the path survives the shell's
        // quoting.
        File file = tmp.newFile("it's here");
        ShellCmdHelper shell = ShellCmdHelper.getInstance();
        assertTrue(shell.chmod("600", file.getPath()));
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));

        File missing = new File(tmp.getRoot(), "missing");
        // A missing file and an empty path both make chmod return false.
        assertFalse(shell.chmod777(missing.getPath()));
        assertFalse(shell.chmod("600", ""));
        // excuteCmd returns the shell's exit status, here 3.
        assertEquals(3, new ShellmoniterImp().excuteCmd("exit 3"));
        File made = new File(tmp.getRoot(), "made");
        // The first command fails, so the second never runs and made is not created.
        assertFalse(shell.executeCmd(new String[]{"test -e " + missing, "touch " + made}));
        assertFalse(made.exists());
    }

    @Test
    public void poolsRunTasks() throws Exception {
        // The latch counts one task from each pool, so a single await covers both.
        CountDownLatch done = new CountDownLatch(2);
        AtomicReference<String> name = new AtomicReference<>();
        ThreadPoolUtil.getInstance().execute(() -> {
            name.set(Thread.currentThread().getName());
            done.countDown();
        });
        ThreadExecutor.initExecutorService();
        ThreadExecutor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // ThreadPoolUtil's worker threads carry the prefix ThreadPoolUtil-; the name doubles as
        // the failure message.
        assertTrue(name.get(), name.get().startsWith("ThreadPoolUtil-"));

        AtomicInteger onUi = new AtomicInteger();
        // UI tasks run only when the main looper is idled. After destroyExecutorService a posted
        // UI task no longer runs, so the counter stays at 1.
        ThreadExecutor.executeOnUI(onUi::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idle();
        ThreadExecutor.destroyExecutorService();
        ThreadExecutor.executeOnUI(onUi::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, onUi.get());
    }

    @Test
    public void countRunnableTicksThenFinishesOrExits() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        CountDownLatch finished = new CountDownLatch(1);
        new Thread(new CountRunnable(250, 100, listener(ticks, finished))).start();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // 250 ms at 100 ms per tick gives about 2.5 ticks, and the range 2 to 4 leaves room for
        // scheduling jitter.
        assertTrue(String.valueOf(ticks.get()), ticks.get() >= 2 && ticks.get() <= 4);

        CountDownLatch never = new CountDownLatch(1);
        CountRunnable endless = new CountRunnable(60000, 1, listener(new AtomicInteger(), never));
        Thread thread = new Thread(endless);
        thread.start();
        // setExit may land before the thread starts. The 60-second count must still stop within
        // the 5-second join, and onFinish must not run.
        endless.setExit(true);
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertEquals(1, never.getCount());
    }

    private static CountRunnable.OnCountListener listener(AtomicInteger ticks, CountDownLatch finished) {
        return new CountRunnable.OnCountListener() {
            public void onTick() {
                ticks.incrementAndGet();
            }

            public void onFinish() {
                finished.countDown();
            }
        };
    }
}
