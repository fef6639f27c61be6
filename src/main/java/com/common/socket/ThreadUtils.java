/*
 * Runs Task objects on one shared cached thread pool. Each Task calls doInBackground, then
 * onSuccess with its result, or onFail if it threw.
 */
package com.common.socket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs socket tasks on a shared io pool. A task may be executed again, even from its own onFail,
 * and its hooks run on the pool thread.
 */
public class ThreadUtils {

    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent tasks never queue
     * behind each other.
     */
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool();

    public static <T> void executeByIo(final Task<T> task) {
        IO_POOL.execute(task);
    }

    public abstract static class Task<T> implements Runnable {

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            T result;
            try {
                result = doInBackground();
            } catch (Throwable t) {
                onFail(t);
                return;
            }
            onSuccess(result);
        }
    }
}
