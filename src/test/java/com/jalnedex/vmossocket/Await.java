/*
 * Polls a condition from a test thread until it holds or the timeout passes. Before each check it
 * idles Robolectric's main looper so queued main-thread work runs, then sleeps 20 ms. until fails
 * the test on timeout, while within returns the outcome.
 */
package com.jalnedex.vmossocket;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Bounded wait for background threads; runs the main looper meanwhile (broadcasts, binds, replies). */
public class Await {

    public static void until(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        if (!within(timeoutMs, condition)) {
            fail("timed out waiting for " + what);
        }
    }

    /** Says whether the condition came to hold within timeoutMs. */
    public static boolean within(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The deadline is checked after an evaluation, so a condition met right at the
            // deadline still counts.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
