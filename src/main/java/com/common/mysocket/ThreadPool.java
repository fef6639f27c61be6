/*
 * Lazily creates one process-wide cached thread pool and runs submitted tasks on it; the client
 * connection starts its input and output stream runnables here.
 */
package com.common.mysocket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static ThreadPool threadPool = null;

    public static synchronized ThreadPool getInstance() {
        if (threadPool == null) {
            threadPool=new ThreadPool();
        }
        return threadPool;
    }

    /**
     * A cached pool creates threads as tasks need them and reuses idle ones.
     */
    ExecutorService executorService = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
