/*
 * Static wrapper over one single-thread executor, so events never overlap and run in submission
 * order. Its one worker thread is named TouchMonitor and is marked daemon.
 */
package com.ironsource.adqualitysdk.sdk.touch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the monitor's events one after the other on a background thread, in the order given. */
final class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TouchMonitor");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    static void execute(EventBase event) {
        EXECUTOR.execute(event);
    }
}
