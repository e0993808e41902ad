package com.mitefen.android.testing;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The one wait of the tests: lets the main looper and the request threads run until what a test waits for has happened. */
public final class Idle {

    /** Generous: a loaded shared machine answers slowly, and a wait that holds returns at once. */
    private static final long BOUND_MS = 60_000;
    private static final long STEP_MS = 20;

    private Idle() { }

    /**
     * Runs the main looper, its clock moving on as real time does (delayed posts, frames, debounces
     * and snackbar timers come due), while request and job threads answer, until the condition
     * holds; fails naming what it waited for.
     */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + BOUND_MS; ; ) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out after " + BOUND_MS / 1000 + " s waiting for " + what);
            Thread.sleep(STEP_MS);
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
        }
    }
}
