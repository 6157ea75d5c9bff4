/*
 * Checks WalletThread under Robolectric. postTask runs a task on the thread that its ID names and
 * returns a Future. postTaskAndReply runs work on one named thread and hands the result back to
 * the named thread that called it. The shared threads list records where each piece ran, and the
 * assertions compare those thread names.
 */
package com.prilano.imlibrary.chat.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WalletThreadTest {

    /**
     * Worker threads append to this list while the test thread reads it, so the list must be safe
     * for concurrent use.
     */
    private final List<String> threads = new CopyOnWriteArrayList<>();

    private void await(Future<?> task) throws Exception {
        // The five-second bound turns a task that never runs into a failed test rather than a hung
        // one.
        task.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void postTaskRunsOnTheNamedThread() throws Exception {
        Future<?> ui = WalletThread.postTask(WalletThread.ID.UI, () -> threads.add(Thread.currentThread().getName()));
        // UI tasks go to the main looper, which Robolectric runs only when idled; without this
        // step the Future would never complete.
        shadowOf(Looper.getMainLooper()).idle();
        await(ui);
        for (WalletThread.ID id : new WalletThread.ID[]{WalletThread.ID.FILE, WalletThread.ID.IO, WalletThread.ID.CORE}) {
            await(WalletThread.postTask(id, () -> threads.add(Thread.currentThread().getName())));
        }
        assertEquals(Looper.getMainLooper().getThread().getName(), threads.get(0));
        assertEquals(List.of("FileThread", "IOThread", "CoreThread"), threads.subList(1, 4));
    }

    @Test
    public void postTaskAndReplyAnswersOnTheCallingThread() throws Exception {
        CountDownLatch replied = new CountDownLatch(1);
        // The reply must come back to the thread that called postTaskAndReply, so the call is made
        // from inside a FILE task and the reply is expected on FileThread.
        await(WalletThread.postTask(WalletThread.ID.FILE, () -> WalletThread.postTaskAndReply(WalletThread.ID.IO, () -> {
            threads.add(Thread.currentThread().getName());
            return 42;
        }, result -> {
            threads.add(Thread.currentThread().getName() + " " + result);
            replied.countDown();
        })));
        // The outer Future completes as soon as postTaskAndReply returns, before the reply runs,
        // so the latch is what waits for the reply.
        assertTrue(replied.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("IOThread", "FileThread 42"), threads);
    }

    @Test
    public void postTaskAndReplyFromAnUnnamedThreadIsRefused() {
        // A plain executor thread is none of WalletThread's named threads, so the call throws and
        // the Future wraps the error.
        ExecutionException refused = assertThrows(ExecutionException.class, () -> Executors.newSingleThreadExecutor()
                .submit(() -> WalletThread.postTaskAndReply(WalletThread.ID.IO, () -> 1, result -> { })).get(5, TimeUnit.SECONDS));
        assertTrue(refused.getCause().getMessage().contains("named thread"));
    }
}
