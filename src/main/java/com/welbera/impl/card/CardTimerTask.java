/*
 * Powers down a card slot when a timeout passes, and holds a partial wake lock until then. start()
 * cancels any earlier timer, takes the lock, stores the card type and schedules one
 * ReaderTimerTask. stop() cancels the timer and frees the lock. The task powers down slot 4 or
 * slot 0, then frees the lock only if its timer is still the current one.
 */
package com.welbera.impl.card;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.welbera.exception.SDKException;
import com.welbera.smartposapi.DeviceMaster;
import com.welbera.smartposapi.icc.Icc;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 寻卡定时器
 */
public class CardTimerTask {
    final private static String TAG = CardTimerTask.class.getSimpleName();
    /**
     * 默认超时时间（3分钟）
     */
    public static int defaultTimeout = 3 * 60 * 1000;
    /**
     * 寻卡类型
     */
    public static int cardType = 0;
    /**
     * 全局Timer
     */
    private static Timer timer = null;
    /**
     * PowerManager.WakeLock
     */
    private static PowerManager.WakeLock wakeLock = null;/*唤醒锁*/

    /**
     * 启动reader定时器
     *
     * @param timeout  超时（毫秒）
     * @param cardType 卡类型（4-非接卡，0-接触卡）
     */
    public static synchronized void start(int timeout, int cardType) {
        Log.d(TAG, "start timeout = " + timeout + ", type = " + cardType);
        // Cancelling drops the earlier pending task, so only the newest timeout counts, and the
        // wake lock stays held across the restart.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //启动唤醒锁
        acquireWakeLock();
        // 执行动作
        CardTimerTask.cardType = cardType;
        // The timer must be assigned before the task is built, because ReaderTimerTask captures
        // the current timer as its owner when it is constructed.
        timer = new Timer();
        //寻卡定时任务
        timer.schedule(new ReaderTimerTask(), timeout);
    }

    public static boolean isRunning() {
        return timer != null;
    }

    public static synchronized void stop() {
        Log.d(TAG, "stop");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //释放唤醒锁
        releaseWakeLock();
    }

    /**
     * 上锁（获取唤醒锁）
     */
    public static synchronized void acquireWakeLock() {
        // Without a context no lock is taken, and if a lock already exists nothing happens, so
        // repeated start() calls hold only one lock.
        if (DeviceMaster.getInstance().getContext() != null && wakeLock == null) {
            PowerManager pm = (PowerManager) DeviceMaster.getInstance().getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
        }

    }

    /**
     * 解锁（释放唤醒锁）
     */
    private static synchronized void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    static class ReaderTimerTask extends TimerTask {
        // Timer this task was scheduled on; a later start() or stop() replaces it and owns the lock.
        private final Timer owner = timer;

        @Override
        public void run() {
            try {
                // cardType is read when the task fires, not when it is scheduled. A value other
                // than 4 or 0 powers nothing down but still reaches the finally block.
                Log.d(TAG, "ReaderTimerTask: cardType = " + cardType);
                if (cardType == 4) {
                    Log.d(TAG, "ReaderTimerTask: powerDown RF CARD");
                    Icc.getInstance().powerDown((byte) 4);
                } else if (cardType == 0) {
                    Log.d(TAG, "ReaderTimerTask: powerDown Insert CARD");
                    Icc.getInstance().powerDown((byte) 0);
                }
            } catch (SDKException e) {
                e.printStackTrace();
            } finally {
                //释放唤醒锁
                synchronized (CardTimerTask.class) {
                    if (timer == owner) {
                        releaseWakeLock();
                    }
                }
            }

        }

    }

}
