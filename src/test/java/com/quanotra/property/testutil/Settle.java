package com.quanotra.property.testutil;

import java.util.Map;

/**
 * Backend.idle(), repeated while an android-async-http worker has been handed a request it has not
 * started yet: each AsyncHttpClient runs its requests on a new cached pool ("pool-N-thread-M"), and on
 * a busy machine such a thread can take longer to start than Backend.idle()'s settle time, so
 * Backend.idle() alone may return before the request is even sent.
 */
public final class Settle {
    private static final long TIMEOUT_NANOS = 20_000_000_000L;

    private Settle() {
    }

    public static void idle() {
        long deadline = System.nanoTime() + TIMEOUT_NANOS;
        do {
            Backend.idle();
        } while (poolThreadStarting() && System.nanoTime() < deadline);
    }

    /** True while a default-named pool thread is alive but not waiting for work (it holds a task). */
    private static boolean poolThreadStarting() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!e.getKey().getName().startsWith("pool-") || !e.getKey().isAlive()) continue;
            boolean waiting = false;
            for (StackTraceElement frame : e.getValue()) {
                if ("getTask".equals(frame.getMethodName())) {
                    waiting = true;
                    break;
                }
            }
            if (!waiting) return true;
        }
        return false;
    }
}
