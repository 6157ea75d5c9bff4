/*
 * Starts coroutine bodies and runs scoped blocks directly on the calling thread, using
 * kotlinx.coroutines internals that the file-level suppressions make reachable. The two start
 * functions install the completion's thread context around the block and restore it afterwards.
 * They then resume the completion with the block's value or thrown exception, unless the block
 * suspended. runScoped and runScopedWithTimeout call a block with a ScopeCoroutine, pass its
 * outcome to makeCompletingOnce, and turn the resulting state into a value, a thrown exception or
 * COROUTINE_SUSPENDED.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package coroutine.support

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

object CoroutineHelpers {
	/**
	 * 启动协程
	 */
	@JvmStatic
	fun startCoroutine(
		block: Function1<Continuation<Any?>, Any?>,
		completion: Continuation<Any?>) {
		// The completion returned by probeCoroutineCreated is the one that the block and every
		// resume below use.
		val actualCompletion = probeCoroutineCreated(completion)
		// 在当前线程直接执行，执行期间切换线程上下文
		val value = try {
			val context = completion.context
			val oldValue = updateThreadContext(context, null)
			try {
				block(actualCompletion)
			} finally {
				// Restoring in finally puts the caller's thread context back even when the block
				// throws.
				restoreThreadContext(context, oldValue)
			}
		} catch (e: Throwable) {
			// An exception from the block goes to the completion instead of the caller, and the
			// return skips the success resume.
			actualCompletion.resumeWith(Result.failure(e))
			return
		}
		// A suspended block resumes the completion itself later, so resuming here as well would
		// resume it twice.
		if (value !== COROUTINE_SUSPENDED) {
			actualCompletion.resumeWith(Result.success(value))
		}
	}


	/**
	 * 以[receiver]为接收者启动协程
	 */
	@JvmStatic
	fun startCoroutineWithReceiver(
		block: Function2<Any?, Continuation<Any?>, Any?>,
		receiver: Any?,
		completion: Continuation<Any?>
	) {
		val actualCompletion = probeCoroutineCreated(completion)
		// 在当前线程直接执行，执行期间切换线程上下文
		val value = try {
			val context = completion.context
			val oldValue = updateThreadContext(context, null)
			try {
				// The sequence matches startCoroutine, except that receiver is passed as the
				// block's first argument.
				block(receiver, actualCompletion)
			} finally {
				restoreThreadContext(context, oldValue)
			}
		} catch (e: Throwable) {
			actualCompletion.resumeWith(Result.failure(e))
			return
		}
		if (value !== COROUTINE_SUSPENDED) {
			actualCompletion.resumeWith(Result.success(value))
		}
	}


	/**
	 * 在[scope]中直接运行[block]，返回结果或挂起标记
	 */
	 @JvmStatic
	 fun runScoped(
		 scope: ScopeCoroutine<Any?>,
		 receiver: Any?,
		 block: Function2<Any?, ScopeCoroutine<Any?>, Any?>): Any? {
		val result = try {
			block(receiver,  scope )
		} catch (e: Throwable) {
			// A thrown exception is wrapped as CompletedExceptionally(e) instead of propagating, so it passes
			// through scope.makeCompletingOnce like any result.
			CompletedExceptionally(e)
		}
		// A suspended block is not completed here; the caller just receives the suspension marker.
		if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
		val state = scope.makeCompletingOnce(result)
		// State COMPLETING_WAITING_CHILDREN becomes COROUTINE_SUSPENDED. A CompletedExceptionally state rethrows its wrapped exception.
		return if (state === COMPLETING_WAITING_CHILDREN) {
			COROUTINE_SUSPENDED
		} else {
			if (state is CompletedExceptionally) throw state.cause
			state.unboxState()
		}
	}


	/**
	 * 与[runScoped]相同，但忽略属于[scope]自身的[TimeoutCancellationException]，此时返回[block]的结果
	 */
	 @JvmStatic
	 fun runScopedWithTimeout(
		 scope: ScopeCoroutine<Any?>,
		 receiver: Any?,
		 block: Function2<Any?, ScopeCoroutine<Any?>, Any?>): Any? {
		val result = try {
			block(receiver, scope)
		} catch (e: Throwable) {
			CompletedExceptionally(e)
		}
		if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
		val state = scope.makeCompletingOnce(result)
		if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
		if (state is CompletedExceptionally) {
			// Check that TimeoutCancellationException belongs to scope
			val timerException = state.cause
			// Only a timeout raised by this same scope is absorbed. In that case the block's own
			// result is returned, or rethrown if the block itself threw. Any other failure is
			// rethrown.
			if (timerException is TimeoutCancellationException && timerException.coroutine === scope) {
				if (result is CompletedExceptionally) throw result.cause
				return result
			} else
				throw timerException
		}
		// A normal final state is unboxed into the plain value handed back to the caller.
		return state.unboxState()
	}


}
