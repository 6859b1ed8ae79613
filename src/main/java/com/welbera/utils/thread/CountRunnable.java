/*
 * Runs a countdown loop on whatever thread executes it: onTick, then a sleep of interval ms,
 * repeated while at most timeout ms have passed since the start time; then onFinish runs once.
 * Setting exit stops the loop without onFinish.
 */
package com.welbera.utils.thread;

public class CountRunnable implements Runnable {
    private long    time;
    private long    interval;
    private long    timeout;
    private volatile boolean exit;
    private OnCountListener listener;

    public CountRunnable(long timeout,long interval,OnCountListener listener){
        // Taken at construction, not when run begins, so any wait before run counts toward
        // timeout; setTime can reset it.
        time = System.currentTimeMillis();
        this.timeout = timeout;
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public void run() {
        while (!exit){
            // Inclusive check: with timeout 3000 and interval 1000, ticks fall near 0, 1000, 2000
            // and 3000 ms, finish near 4000.
            if(System.currentTimeMillis() - time <= timeout){
                listener.onTick();
            }else{
                listener.onFinish();
                break;
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public OnCountListener getListener() {
        return listener;
    }

    public void setListener(OnCountListener listener) {
        this.listener = listener;
    }

    public interface OnCountListener{
        void onTick();
        void onFinish();
    }
}
