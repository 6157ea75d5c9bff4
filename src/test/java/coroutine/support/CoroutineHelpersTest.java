/*
 * JUnit tests for CoroutineHelpers, which start coroutine blocks and run blocks inside a
 * ScopeCoroutine. A hand-made completion supplies a context whose thread-context element sets
 * threadState to "coroutine", and it records each resume in results. The tests can therefore see
 * each result, the thread state during and after the block, and whether a resume happened at all.
 */
package coroutine.support;

import static kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.ThreadContextElementKt;
import kotlinx.coroutines.TimeoutCancellationException;
import kotlinx.coroutines.internal.ScopeCoroutine;

import org.junit.Test;

public class CoroutineHelpersTest {

    /**
     * A single instance, so assertSame proves that the thrown exception is passed on unwrapped.
     */
    private static final RuntimeException BOOM = new RuntimeException("boom");

    /**
     * Reads "caller" outside the coroutine; the tests check that it is back to that value after
     * each block.
     */
    private final ThreadLocal<String> threadState = ThreadLocal.withInitial(() -> "caller");
    private final List<Object> results = new ArrayList<>();
    private final Continuation<Object> completion = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return ThreadContextElementKt.asContextElement(threadState, "coroutine");
        }

        @Override
        public void resumeWith(Object result) {
            // On the JVM a kotlin.Result reaches Java as the bare value or as a Result.Failure
            // box, so a failure is unwrapped to its exception here.
            results.add(result instanceof Result.Failure ? ((Result.Failure) result).exception : result);
        }
    };

    private ScopeCoroutine<Object> scope() {
        // A fresh scope on each call, so one test's cancellation or child job never reaches
        // another.
        return new ScopeCoroutine<>(EmptyCoroutineContext.INSTANCE, completion);
    }

    @Test
    public void startRunsTheBlockAtOnceInTheContextsThreadStateAndResumesWithItsResult() {
        List<Object> seen = new ArrayList<>();
        CoroutineHelpers.startCoroutine(c -> {
            seen.add(Thread.currentThread());
            return threadState.get();
        }, completion);
        CoroutineHelpers.startCoroutineWithReceiver((receiver, c) -> receiver + " " + threadState.get(), "receiver", completion);

        // The block ran on the calling thread before startCoroutine returned and saw the
        // coroutine's thread state, and the caller's state came back afterwards.
        assertEquals(List.of(Thread.currentThread()), seen);
        assertEquals(List.of("coroutine", "receiver coroutine"), results);
        assertEquals("caller", threadState.get());
    }

    @Test
    public void startResumesWithTheBlocksExceptionAndNotWhenItSuspends() {
        CoroutineHelpers.startCoroutine(c -> {
            throw BOOM;
        }, completion);
        CoroutineHelpers.startCoroutineWithReceiver((receiver, c) -> getCOROUTINE_SUSPENDED(), null, completion);

        // The suspended block adds no result, because COROUTINE_SUSPENDED means the completion
        // will be resumed later.
        assertEquals(List.of(BOOM), results);
        assertEquals("caller", threadState.get());
    }

    @Test
    public void runScopedReturnsTheResultOrTheSuspendedMarkOrThrows() {
        assertEquals("r!", CoroutineHelpers.runScoped(scope(), "r", (receiver, s) -> receiver + "!"));
        assertSame(getCOROUTINE_SUSPENDED(), CoroutineHelpers.runScoped(scope(), null, (receiver, s) -> getCOROUTINE_SUSPENDED()));
        ScopeCoroutine<Object> waiting = scope();
        // A child Job keeps the scope from completing, so even a block that returns "done" yields
        // the suspended mark.
        JobKt.Job(waiting);
        assertSame(getCOROUTINE_SUSPENDED(), CoroutineHelpers.runScoped(waiting, null, (receiver, s) -> "done"));
        assertSame(BOOM, assertThrows(RuntimeException.class, () -> CoroutineHelpers.runScoped(scope(), null, (receiver, s) -> {
            throw BOOM;
        })));
    }

    @Test
    public void runScopedWithTimeoutIgnoresOnlyATimeoutOfItsOwnScope() {
        ScopeCoroutine<Object> timedOut = scope();
        // The timeout names this very scope as its coroutine, so runScopedWithTimeout returns the
        // block's result.
        timedOut.cancel(new TimeoutCancellationException("own", timedOut));
        assertEquals("late", CoroutineHelpers.runScopedWithTimeout(timedOut, null, (receiver, s) -> "late"));

        ScopeCoroutine<Object> other = scope();
        // This timeout names a different scope, so it is thrown on unchanged.
        TimeoutCancellationException othersTimeout = new TimeoutCancellationException("other", scope());
        other.cancel(othersTimeout);
        assertSame(othersTimeout, assertThrows(TimeoutCancellationException.class,
                () -> CoroutineHelpers.runScopedWithTimeout(other, null, (receiver, s) -> "late")));
        assertSame(BOOM, assertThrows(RuntimeException.class, () -> CoroutineHelpers.runScopedWithTimeout(scope(), null, (receiver, s) -> {
            throw BOOM;
        })));
    }
}
