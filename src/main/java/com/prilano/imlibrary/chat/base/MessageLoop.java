/*
 * Runs a single-consumer task queue that one owning thread drains. execute() may be called from
 * any thread, while loop() runs the queued tasks in order on the owner thread. loop(-1) waits
 * forever for new work. A zero or positive timeout counts down from the call, so loop(0) runs only
 * the work it finds and then ends by throwing MessageLoopEmptyException. The owner is fixed
 * through setOwnerThreadId or claimed by the first isOwnerThread() caller, and run() lets a thread
 * host a loop that restarts until it is interrupted.
 */
package com.prilano.imlibrary.chat.base;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class MessageLoop implements Runnable, Executor {

    private boolean running;

    /**
     * Set only when the loop ends by running out of tasks, and true if the queue is still empty at
     * that moment.
     */
    private boolean idle;

    private final BlockingQueue<Runnable> queue;

    /**
     * A value of -1 means there is no owner yet, and the next isOwnerThread() call adopts its
     * caller.
     */
    private long ownerThreadId = -1;

    MessageLoop() {
        this.running = false;
        this.idle = false;
        this.queue = new LinkedBlockingQueue<>();
    }

    // A timeout of -1 blocks until tasks arrive; otherwise the loop ends once no task arrives before the deadline.
    public void loop(int timeoutMillis) throws IOException {
        if (!isOwnerThread()) {
            throw new IllegalStateException("Cannot run loop on different thread!");
        } else {
            long nanosBeginApiCall = System.nanoTime();
            long nanosTimeout = TimeUnit.NANOSECONDS.convert(timeoutMillis, TimeUnit.MILLISECONDS);
            if (this.running) {
                throw new IllegalStateException("Cannot run loop when it is already running.");
            } else {
                this.running = true;
                while (this.running) {
                    try {
                        Runnable task;
                        if (timeoutMillis == -1) {
                            task = this.pollTask(false, 0L);
                        } else {
                            long nanosBeginPoll = System.nanoTime();
                            // The remaining budget is the timeout minus the time already spent in
                            // this call. With 100 ms and 30 ms elapsed, the poll waits at most 70
                            // ms, and once the budget is zero or negative the poll returns at
                            // once.
                            task = this.pollTask(true, nanosTimeout - (nanosBeginPoll - nanosBeginApiCall));
                        }

                        task.run();
                    } catch (MessageLoop.MessageLoopEmptyException e) {
                        this.running = false;
                        // A task may have been queued after the poll gave up, so idle records the
                        // queue as it is now.
                        this.idle = this.queue.isEmpty();
                        throw e;
                    } catch (InterruptedIOException | RuntimeException e) {
                        // An interrupt, or a task that fails, ends the loop; it can be run again.
                        this.running = false;
                        throw e;
                    }
                }

            }
        }
    }

    public void setOwnerThreadId(long threadId) {
        this.ownerThreadId = threadId;
    }

    public boolean isOwnerThread() {
        if (this.ownerThreadId == -1) {
            // Claims ownership for the calling thread, so the first caller always passes.
            this.ownerThreadId = Thread.currentThread().getId();
            return true;
        } else {
            return (this.ownerThreadId == Thread.currentThread().getId());
        }
    }

    public long getOwnerThreadId() {
        return this.ownerThreadId;
    }

    public void loopForever() throws IOException {
        this.loop(-1);
    }

    private Runnable pollTask(boolean timed, long timeout) throws InterruptedIOException {
        Runnable task;
        try {
            if (timed) {
                task = this.queue.poll(timeout, TimeUnit.NANOSECONDS);
            } else {
                task = this.queue.take();
            }
        } catch (InterruptedException e) {
            // An interruption is rethrown as an IOException subtype that keeps its cause, so
            // loop() ends and run() stops.
            InterruptedIOException ie = new InterruptedIOException();
            ie.initCause(e);
            throw ie;
        }
        if (task == null) {
            // A timed poll that expires returns null, and this turns it into the exception that
            // ends loop().
            throw new MessageLoopEmptyException();
        }
        return task;
    }

    public void execute(Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException();
        } else {
            try {
                this.queue.put(runnable);
            } catch (InterruptedException e) {
                // An interruption while enqueuing is reported as a rejected task.
                throw new RejectedExecutionException(e);
            }
        }
    }

    public void run() {
        boolean keepLooping = true;
        // The empty-queue exception cannot come from the blocking take in loopForever(). An
        // interrupt ends this thread, and a RuntimeException thrown by a task escapes run().
        while (keepLooping) {
            try {
                loopForever();
            } catch (MessageLoopEmptyException be) {
                be.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
                keepLooping = false;
            }
        }
    }

    public final class MessageLoopEmptyException extends RuntimeException {
        public MessageLoopEmptyException() {
        }

        public MessageLoopEmptyException(String message) {
            super(message);
        }
    }
}
