package com.welbera.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of each pool "ThreadPoolUtil-<pool>-<thread>", so they can be told apart in
 * logs and dumps.
 */
public class NamedThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String prefix = "ThreadPoolUtil-" + poolNumber.getAndIncrement() + "-";

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, prefix + threadNumber.getAndIncrement());
    }
}
