package com.welbera.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that holds one cached pool for execute. The static factories build a new executor on
 * each call, all with a NamedThreadFactory.
 */
public class ThreadPoolUtil {

    private volatile static ThreadPoolUtil instance = null;
    private ExecutorService threadPool = ThreadPoolUtil.newCachedThreadPool();

    /**
     * 获取单实列 .
     *
     * @return single instance of ThreadPoolUtil
     */
    public static ThreadPoolUtil getInstance() {
        // Double-checked locking. instance is volatile so other threads never see a partly
        // constructed object.
        if (instance == null) {
            synchronized (ThreadPoolUtil.class) {
                if (instance == null) {
                    instance = new ThreadPoolUtil();
                }
            }
        }

        return instance;
    }

    /**
     * 给定的唯一工作线程中执行此进程。如果该线程由于在执行其关闭之前的失败来终止，一个新的将取代它，如果需要执行后续的任务。保证任务按提交的顺序执行。
     * Creates an Executor that uses a single worker thread operating off an unbounded queue.
     * Unlike the otherwise equivalent newFixedThreadPool(1) the returned executor is guaranteed not to be reconfigurable to use additional threads.
     *
     * @return the newly created single-threaded Executor
     */
    public static ExecutorService newSingleThreadExecutor() {
        NamedThreadFactory factory = new NamedThreadFactory();
        // The queue is unbounded, so extra tasks wait instead of being rejected. They run one at a
        // time in submission order.
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
    }

    /**
     * 重用一组公用的nThreads线程之间的固定数量的线程在共享的无界队列。如果所有的线程都活跃，会创建新的线程，直到达到nThreads。在任何线程的最后执行，如果有需要执行后续任务的新任务将在队列中等待。
     * Creates a thread pool that reuses a fixed number of threads operating off a shared unbounded queue.
     * At any point, at most nThreads threads will be active processing tasks.
     * If additional tasks are submitted when all threads are active, they will wait in the queue until a thread is available.
     * If any thread terminates due to a failure during execution prior to shutdown, a new one will take its place if needed to execute subsequent tasks.
     * The threads in the pool will exist until it is explicitly shutdown.
     *
     * @param coreSize the number of threads in the pool
     */
    public static ExecutorService newFixedThreadPool(int coreSize) {
        NamedThreadFactory factory = new NamedThreadFactory();
        // coreSize must be at least 1 or the constructor throws IllegalArgumentException. Because
        // the queue is unbounded, the pool never grows past coreSize.
        return new ThreadPoolExecutor(coreSize, coreSize, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),  factory);
    }

    /**
     * 创建一个可根据需要创建新线程的线程池，但是在以前构造的线程可用时将重用它们。
     * Creates a thread pool that creates new threads as needed, but will reuse previously constructed threads when they are available.
     * These pools will typically improve the performance of programs that execute many short-lived asynchronous tasks.
     * Calls to execute will reuse previously constructed threads if available.
     * If no existing thread is available, a new thread will be created and added to the pool.
     * Threads that have not been used for sixty seconds are terminated and removed from the cache.
     * Thus, a pool that remains idle for long enough will not consume any resources.
     * Note that pools with similar properties but different details (for example, timeout parameters) may be created using ThreadPoolExecutor constructors.
     *
     * @return the newly created thread pool
     */
    public static ExecutorService newCachedThreadPool() {
        NamedThreadFactory factory = new NamedThreadFactory();
        // Same handoff design as ThreadExecutor, but idle threads time out after 60 seconds. The
        // thread count has no practical cap.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), factory);
    }

    /**
     * 创建一个线程池可以安排在给定延迟后运行或定期执行命令。
     * Creates a thread pool that can schedule commands to run after a given delay, or to execute periodically.
     *
     * @param coreSize the number of threads in the pool
     * @return a newly created scheduled thread pool
     */
    public static ScheduledThreadPoolExecutor newScheduledThreadPool(int coreSize) {
        NamedThreadFactory factory = new NamedThreadFactory();
        // A negative coreSize makes the constructor throw IllegalArgumentException.
        return new ScheduledThreadPoolExecutor(coreSize, factory);
    }

    /**
     * 执行可运行的任务。可通过申请或重用内部线程池中的一个线程执行任务。这个方法执行程序或线程没有向调用方提供任何保证，在不同，并且可能在一个新的或内部线程池。
     * 执行给定的代码实现给定的可运行项目的定义中描述的语义,可能立即或在未来的一些时间执行，根据所使用的执行程序。
     * 如果给定的任务是由于执行中的任何正当等待上的资源因任何原因拒绝执行,这个类的版本应该报告失败的方式。
     * @param command the runnable task
     */
    public synchronized void execute(Runnable command) {
        // synchronized serializes submissions from different threads. The task itself runs on a
        // pool thread, not on the caller's thread.
        if (threadPool != null) {
            threadPool.execute(command);
        }
    }
}
