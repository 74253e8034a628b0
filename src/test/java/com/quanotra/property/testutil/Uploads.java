package com.quanotra.property.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * For screens that submit through their own worker thread (a MyThread that uploads the photos
 * through OSSUitls, then posts the submit to the main thread): Backend.idle() alone can return
 * before such a thread has sent anything (the first OSS client takes a while to build).
 */
public final class Uploads {
    private Uploads() {
    }

    /** Lets pending layout run, taps the view, waits for the app's worker threads, then for the replies. */
    public static void tap(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        settle();
    }

    /** Waits for every running thread whose class belongs to a screen (their upload threads) to end, then Settle.idle(). */
    public static void settle() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t != Thread.currentThread() && t.getClass().getName().startsWith("com.quanotra.property.activity.")) {
                try {
                    t.join(20_000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new AssertionError(e);
                }
                if (t.isAlive()) throw new AssertionError("still running: " + t);
            }
        }
        Settle.idle();
    }
}
