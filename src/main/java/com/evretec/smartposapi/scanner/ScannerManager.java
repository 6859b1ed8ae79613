/*
 * Provides a process-wide singleton over the scanner binder service, which it fetches lazily from
 * ApiServiceFactory and then caches. Each public call turns any failure into an SDKException that
 * carries the ERR_UNKNOWN code and the cause's message. A background ListenerThread powers the
 * scanner on, polls read every 300 ms and passes the first non-empty data to the callback. It then
 * powers the scanner off. Only one listener may run at a time, and stopping a listener waits for
 * it to finish.
 */
package com.evretec.smartposapi.scanner;

import android.os.SystemClock;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.aidl.ApiServiceFactory;

/**
 * Scanner operation class
 */
public class ScannerManager
{
    private static final String TAG = "ScannerManager";
    private static final ScannerManager INSTANCE = new ScannerManager();
    /**
     * Cached after the first successful lookup and never cleared.
     */
    private IScannerManager mService;

    private ScannerManager()
    {
    }

    public static ScannerManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * If asInterface returns null, the field stays null and the next call tries again. The
     * caller's method call on null then throws, and that exception is wrapped into SDKException.
     */
    private IScannerManager getService() throws Exception
    {
        if (mService == null) {
            mService = IScannerManager.Stub.asInterface(ApiServiceFactory.getInstance().getSmartPosApi(1)
                    .getScannerManager());
        }
        return mService;
    }

    /**
     * Detects if there is an scanner
     *
     * @return boolean
     */
    public boolean isSupport() throws SDKException
    {
        try {
            return getService().isSupported();
        } catch (Exception e) {
            e.printStackTrace();
            // The message can be null, for example when the cause is a NullPointerException from
            // an unavailable service.
            throw new SDKException(new String[]{SDKException.ERR_UNKNOWN[0], e.getMessage()});
        }
    }

    /**
     * Powers on the scanner.
     */
    public void powerOn() throws SDKException
    {
        try {
            getService().powerOn();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SDKException(new String[]{SDKException.ERR_UNKNOWN[0], e.getMessage()});
        }
    }

    /**
     * Powers off the scanner
     */
    public void powerOff() throws SDKException
    {
        try {
            getService().powerOff();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SDKException(new String[]{SDKException.ERR_UNKNOWN[0], e.getMessage()});
        }
    }

    /**
     * Reads the received data. {@link #powerOn} should be called before this function.
     */
    public byte[] read() throws SDKException
    {
        try {
            return getService().read();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SDKException(new String[]{SDKException.ERR_UNKNOWN[0], e.getMessage()});
        }
    }

    private ListenerThread thread;

    /**
     * A listener that has already ended, for example after delivering a scan, is simply replaced,
     * so only a listener that is still running blocks a new start.
     */
    public void startListeningScanCallbacks(OnScanResultCallback callback) throws SDKException
    {
        if (thread != null && thread.isAlive()) {
            throw new SDKException(new String[]{SDKException.ERR_UNKNOWN[0], "A listening task already exists"});
        }
        thread = new ListenerThread(callback);
        thread.start();
    }

    public void stopListeningScanCallbacks()
    {
        // The flag is only seen after the current sleep and read, so this waits for the old
        // listener to power off before a new one can start.
        if (thread != null) {
            ListenerThread old = thread;
            old.requestStop();
            thread = null;
            // Skips join when called from the listener itself, such as from inside the callback,
            // because a thread that joins itself would wait forever.
            if (old != Thread.currentThread()) {
                try {
                    old.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static class ListenerThread extends Thread
    {

        private OnScanResultCallback callback;
        /**
         * Volatile so that a stop requested from another thread is seen by the polling loop.
         */
        private volatile boolean stopRequested = false;

        public ListenerThread(OnScanResultCallback callback)
        {
            this.callback = callback;
        }

        public void requestStop()
        {
            stopRequested = true;
        }

        @Override
        public void run()
        {
            super.run();
            Log.d(TAG, "Started");
            try {
                // If power-on fails, control goes straight to the catch block, and power-off is
                // still attempted in finally.
                ScannerManager.getInstance().powerOn();
                while (true) {
                    // Every round sleeps first and then reads, so the first read happens about 300
                    // ms after power-on, and a stop request can take up to one sleep plus one read
                    // to take effect.
                    SystemClock.sleep(300);
                    byte[] data = ScannerManager.getInstance().read();
                    if (data != null && data.length > 0) {
                        if (callback != null) {
                            callback.onResult(data);
                        }
                        // Ends the loop after the first non-empty read, so one listener delivers
                        // at most one scan.
                        requestStop();
                    }
                    if (stopRequested) break;
                }
            } catch (SDKException e) {
                e.printStackTrace();
                if (callback != null) {
                    // Failures from either power-on or read are reported here and end the
                    // listener. Only SDKException is caught, but an exception thrown by the
                    // callback still passes through finally.
                    callback.onError(e);
                }
            } finally {
                try {
                    // Power-off is attempted on every exit path, and a failure here is only logged
                    // and is never passed to the callback.
                    ScannerManager.getInstance().powerOff();
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "Closed");
        }
    }

    /**
     * Callback for {@link #startListeningScanCallbacks}
     */
    public interface OnScanResultCallback
    {
        void onResult(byte[] result);

        void onError(SDKException e);
    }
}
