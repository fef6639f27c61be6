package com.jalnedex.vmossocket.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static ThreadPool threadPool = null;

    public static synchronized ThreadPool getInstance() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    /**
     * The pool grows on demand: every connection's read loop and filter loop each hold a thread.
     */
    ExecutorService executorService = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
