package coroutine.support

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.b0_2
import kotlinx.coroutines.internal.a
import kotlinx.coroutines.internal.c
import kotlinx.coroutines.internal.y_2
import kotlinx.coroutines.x1_2

object CoroutineHelpers {
	/**
	 * 启动协程
	 */
	@JvmStatic
	@Suppress("UNCHECKED_CAST")
	fun startCoroutine(
		block: Function1<Continuation<Any?>, Any?>,
		completion: Continuation<Any?>) {
		// The probed continuation, not completion, is the one resumed below.
		val actualCompletion = probeCoroutineCreated(completion)
		// 在当前线程直接执行，执行期间切换线程上下文
		val value = try {
			val context = completion.context
			val oldValue = c(context, null)
			try {
				block(actualCompletion)
			} finally {
				// In finally, oldValue is handed back whether block returns, suspends or throws.
				a(context, oldValue)
			}
		} catch (e: Throwable) {
			// A throw reaches the caller only as a failure result. The return prevents a second
			// resume.
			actualCompletion.resumeWith(Result.failure(e))
			return
		}
		// COROUTINE_SUSPENDED means block resumes the continuation itself later, so resuming here
		// too would resume it twice.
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
			val oldValue = c(context, null)
			try {
				block(receiver, actualCompletion)
			} finally {
				a(context, oldValue)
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
	 @Suppress("UNCHECKED_CAST")
	 fun runScoped(
		 scope: y_2,
		 receiver: Any?,
		 block: Function2<Any?, y_2, Any?>): Any? {
		// The cast lets scope be passed where block expects a Continuation.
		block as Function2<Any?, Continuation<Any?>, Any?>
		val result = try {
			block(receiver,  scope )
		} catch (e: Throwable) {
			// A thrown exception is wrapped as b0_2(e) instead of propagating, so it passes
			// through scope.p0 like any result.
			b0_2(e)
		}
		if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
		val state = scope.p0(result)
		// State x1_2.b becomes COROUTINE_SUSPENDED. A b0_2 state rethrows its wrapped exception.
		return if (state === x1_2.b) {
			COROUTINE_SUSPENDED
		} else {
			if (state is b0_2) throw state.a
			x1_2.h(state)
		}
	}


	/**
	 * 与[runScoped]相同，但忽略属于[scope]自身的[TimeoutCancellationException]，此时返回[block]的结果
	 */
	 @JvmStatic
	 @Suppress("UNCHECKED_CAST")
	 fun runScopedWithTimeout(
		 scope: y_2,
		 receiver: Any?,
		 block: Function2<Any?, y_2, Any?>): Any? {
		block as Function2<Any?, Continuation<Any?>, Any?>
		val result = try {
			block(receiver, scope)
		} catch (e: Throwable) {
			b0_2(e)
		}
		if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
		val state = scope.p0(result)
		if (state === x1_2.b) return COROUTINE_SUSPENDED
		if (state is b0_2) {
			// Check that TimeoutCancellationException belongs to scope
			val timerException = state.a
			// Only a timeout whose coroutine is this scope is ignored. In that case a wrapped
			// exception in result is still thrown. Timeouts from other scopes and other exceptions
			// are rethrown.
			if (timerException is TimeoutCancellationException && timerException.coroutine === scope) {
				if (result is b0_2) throw result.a
				return result
			} else
				throw timerException
		}
		return x1_2.h(state)
	}


}
