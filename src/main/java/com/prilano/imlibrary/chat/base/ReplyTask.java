/*
 * Runs a Callable as a FutureTask and, when it completes, hands the result to a ReplyCallback
 * through a given Executor, so the answer is delivered wherever that executor runs. A cancelled
 * task delivers nothing. A failed task rethrows its cause from done() on the thread that computed
 * it.
 */
package com.prilano.imlibrary.chat.base;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public class ReplyTask extends FutureTask {

    private ReplyCallback callback = null;
    private Executor executor = null;

    public ReplyTask(Callable callable, ReplyCallback callback, Executor executor) {
        super(callable);
        // Throwing null raises a NullPointerException, so both arguments are required.
        if (callback == null || executor == null) throw null;
        this.callback = callback;
        this.executor = executor;
    }

    protected void done() {

        try {

            if (isCancelled()) {
                return;
            }

            // get() does not block here, because FutureTask calls done() only after the task has
            // completed.
            final Object result = get();

            executor.execute(new Runnable() {
                public void run() {
                    ReplyCallback rcallback = callback;
                    if (rcallback != null) {
                        try {
                            rcallback.callback(result);
                        } catch (RuntimeException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                    }
                }
            });

        } catch (InterruptedException t) {
            throw new RuntimeException(t.getCause().getMessage(), t.getCause());
        } catch (ExecutionException t) {
            throw new RuntimeException(t.getCause().getMessage(), t.getCause());
        }
    }
}
