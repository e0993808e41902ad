package com.mitefen.android.testing;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Lets the main looper and the request threads run until what a test waits for has happened. */
public final class Idle {

    private Idle() { }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }
}
