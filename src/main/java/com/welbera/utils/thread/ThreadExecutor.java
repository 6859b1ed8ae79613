/*
 * Keeps one shared cached thread pool and one main-looper Handler in static fields.
 * initExecutorService must run before execute, executeOnUI or executeDelayOnUI, or their tasks are
 * silently dropped. destroyExecutorService removes pending UI posts, shuts the pool down and nulls
 * both fields, after which init can create them again.
 */
package com.welbera.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadExecutor {

    private static final String TAG = ThreadExecutor.class.getSimpleName();
    private static volatile ExecutorService executorService;
    private static final Object    lock     = new Object();
    public static Handler mHandler = null;

    /**
     * 初始化线程池
     */
    public static void initExecutorService() {
        if (executorService == null) {
            synchronized (lock) {
                if (executorService == null) {
                    Log.i(TAG, "create thread pool");
                    // No core threads, no thread limit and a SynchronousQueue: each task goes to
                    // an idle thread or a new one, and threads idle for 10 seconds end.
                    executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                            10L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>());
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    /**
     * 释放线程池资源
     */
    public static void destroyExecutorService() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (executorService != null) {
            synchronized (lock) {
                if (executorService != null) {
                    Log.i(TAG, "shutdown thread pool");
                    // shutdown lets already submitted tasks finish but accepts no new ones;
                    // because execute holds the same lock, it sees either the live pool or null.
                    executorService.shutdown();
                    executorService = null;
                }
            }
        }
    }

    /**
     * 执行一个runnable，需要注意的是，runnable中避免出现阻塞的代码，例如sleep，否则会导致线程池资源无法被当做空闲资源进行复用
     * @param runnable
     */
    public static void execute(Runnable runnable) {
        synchronized (lock) {
            if (executorService != null) {
                Log.i(TAG, "execute a runnable");
                executorService.execute(runnable);
            }
        }
    }

    /**
     * 运行在ui线程
     * @param runnable
     */
    public static void executeOnUI(Runnable runnable){
        // Reading the field once means the null check and the post use the same Handler even if
        // destroy clears the field meanwhile.
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(runnable);
        }
    }
    public static void executeDelayOnUI(Runnable runnable,long delayMillis){
        Handler handler = mHandler;
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

}
