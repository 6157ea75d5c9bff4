/*
 * Tests MessageLoop and ReplyTask by queuing work with execute and draining it with loop on the
 * test's own thread. A loop call returns only by throwing: MessageLoopEmptyException once its
 * timeout passes with nothing left to run, or the exception of a task that failed. ReplyTask runs
 * its callable wherever it is submitted, but it queues the result callback on the MessageLoop it
 * was given. The callback runs only when that loop is driven.
 */
package com.prilano.imlibrary.chat.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

public class MessageLoopTest {

    @Test
    public void runsQueuedTasksOnItsOwnerThreadAndEndsOnItsTimeout() {
        MessageLoop loop = new MessageLoop();
        List<String> ran = new ArrayList<>();
        Thread owner = Thread.currentThread();
        // The first task records whether it ran on the thread that queued it; loop is called from
        // that same thread, so "first true" is expected.
        loop.execute(() -> ran.add("first " + (Thread.currentThread() == owner)));
        loop.execute(() -> ran.add("second"));

        long start = System.nanoTime();
        // The only way out of loop(200) here is the empty exception, thrown after both tasks have
        // run and the wait has passed.
        assertThrows(MessageLoop.MessageLoopEmptyException.class, () -> loop.loop(200));

        assertEquals(List.of("first true", "second"), ran);
        // The check allows 150 ms rather than 200, so it only proves that the loop kept waiting
        // after its queue emptied instead of returning at once.
        assertTrue(System.nanoTime() - start >= 150_000_000L);
        // No owner was set, so the loop is expected to take the thread that first ran it as its
        // owner.
        assertEquals(owner.getId(), loop.getOwnerThreadId());
    }

    @Test
    public void aTaskThatFailsEndsTheLoopWhichRunsAgain() {
        MessageLoop loop = new MessageLoop();
        List<String> ran = new ArrayList<>();
        loop.execute(() -> {
            throw new IllegalStateException("failed");
        });
        loop.execute(() -> ran.add("next"));

        // The exception ends this loop call before "next" runs. The second call still finds "next"
        // queued, so a failing task ends the loop without dropping the rest of the queue.
        assertThrows(IllegalStateException.class, () -> loop.loop(50));
        assertThrows(MessageLoop.MessageLoopEmptyException.class, () -> loop.loop(50));
        assertEquals(List.of("next"), ran);
    }

    @Test
    public void refusesToRunOnAnotherThread() throws Exception {
        MessageLoop loop = new MessageLoop();
        // With the owner pinned to the test thread, loop on the executor's thread must fail with
        // IllegalStateException, which CompletableFuture wraps in ExecutionException.
        loop.setOwnerThreadId(Thread.currentThread().getId());
        CompletableFuture<Void> other = CompletableFuture.runAsync(() -> {
            try {
                loop.loop(10);
            } catch (java.io.IOException e) {
                // loop declares IOException, which the Runnable cannot throw, so it is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }, Executors.newSingleThreadExecutor());

        ExecutionException e = assertThrows(ExecutionException.class, other::get);
        assertTrue(e.getCause() instanceof IllegalStateException);
        // A null task is rejected when it is queued, not later when it would run.
        assertThrows(IllegalArgumentException.class, () -> loop.execute(null));
    }

    @Test
    public void replyTaskHandsItsResultToTheGivenExecutor() throws Exception {
        MessageLoop replies = new MessageLoop();
        List<Object> results = new ArrayList<>();
        ReplyTask task = new ReplyTask(() -> 42, result -> results.add(result), replies);

        // The callable runs on the executor thread, but the callback is only queued on replies, so
        // results stays empty until replies loops.
        Executors.newSingleThreadExecutor().submit(task).get();
        assertTrue(results.isEmpty());
        assertThrows(MessageLoop.MessageLoopEmptyException.class, () -> replies.loop(50));
        assertEquals(List.of(42), results);
    }

    @Test
    public void cancelledReplyTaskGivesNoReply() throws Exception {
        MessageLoop replies = new MessageLoop();
        List<Object> results = new ArrayList<>();
        ReplyTask task = new ReplyTask(() -> 42, result -> results.add(result), replies);
        // Cancelled before run, the task produces no value and posts no reply, so the replies loop
        // times out with nothing to run.
        task.cancel(false);
        task.run();

        assertThrows(MessageLoop.MessageLoopEmptyException.class, () -> replies.loop(20));
        assertTrue(results.isEmpty());
    }
}
