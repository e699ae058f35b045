/*
 * Polls a condition for about ten seconds at most, idling the Robolectric main looper before each
 * check so callbacks posted by background work get run, and sleeping 10 ms between tries.
 */
package com.melleza.bpscatalog;

import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * Waits for work on the background executor, running the main looper meanwhile.
 */
public final class Await {
    private Await() {}

    public static void until(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > deadline)
                fail("Condition not met in time");
            Thread.sleep(10);
        }
    }
}
