/*
 * Collects the progress values and the final outcome of an update, and lets a test wait for them.
 * onEndUpdate and onError each count down the single latch, and toString joins both parts for a
 * one-line comparison. Implementing both callback interfaces lets one recorder serve both update
 * APIs.
 */
package com.welbera.smartpos.terminal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Records an update's callbacks, as "[progress...] end result" or "[progress...] error code". */
class UpdateRecorder implements OnUpdateCallback, com.welbera.smartposapi.callback.OnUpdateCallback {
    final List<Integer> progress = new ArrayList<>();
    final CountDownLatch done = new CountDownLatch(1);
    String end;
    /**
     * Runs once, before the first percentage is added, so a test can change device state in the
     * middle of an update.
     */
    Runnable onFirstProgress;

    public void onProgress(int percent) {
        if (progress.isEmpty() && onFirstProgress != null) {
            onFirstProgress.run();
        }
        progress.add(percent);
    }

    public void onEndUpdate(boolean result) {
        end = "end " + result;
        done.countDown();
    }

    public void onError(String code, String msg) {
        end = "error " + code;
        done.countDown();
    }

    /**
     * The timeout result is discarded: if nothing ends the update, end stays null and toString
     * ends in "null", so the comparison fails.
     */
    void await() throws InterruptedException {
        done.await(20, TimeUnit.SECONDS);
    }

    @Override
    public String toString() {
        return progress + " " + end;
    }
}
