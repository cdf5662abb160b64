/*
 * Runs suspend blocks straight away on the calling thread instead of going through a dispatcher,
 * using kotlinx.coroutines internals that the file-level suppression makes reachable. The two
 * start functions call the block with a completion continuation. When the block finishes or throws
 * before it first suspends, they resume that completion themselves. If the block suspends, the
 * suspended code resumes the completion later. The two run functions drive a ScopeCoroutine
 * instead: they complete it once with the block's outcome, then turn the final state into a return
 * value, COROUTINE_SUSPENDED, or a thrown exception.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// 在当前线程直接执行协程体，不经过调度器
internal fun <T> startUndispatched(block: suspend () -> T, completion: Continuation<T>) {
    // Debug probes may wrap the completion, so every later resume goes through the returned
    // continuation.
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // Installs the context's thread-local elements only for the synchronous part, and the
        // finally block restores them even when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            // A suspend lambda compiles to a function that takes the continuation as its last
            // argument; calling it runs the body up to its first suspension point.
            @Suppress("UNCHECKED_CAST")
            (block as Function1<Continuation<T>, Any?>).invoke(actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // An exception thrown before the first suspension goes to the completion rather than to
        // the caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will resume the completion later, so resuming here as
    // well would complete it twice.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

// 带接收者的版本，同样在当前线程直接执行
internal fun <R, T> startUndispatchedWithReceiver(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    // Same steps as startUndispatched, with the receiver passed as the first argument.
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

// 直接执行 block：挂起时返回 COROUTINE_SUSPENDED，否则返回结果或抛出异常
internal fun <T, R> runUndispatchedResult(
    coroutine: ScopeCoroutine<T>,
    receiver: R,
    block: suspend R.() -> T,
): Any? {
    // The coroutine itself serves as the continuation, so a later resumption completes it through
    // its own state machine; no thread context is installed on this path.
    var result: Any? = try {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, coroutine)
    } catch (e: Throwable) {
        // A synchronous throw becomes a CompletedExceptionally state, so makeCompletingOnce
        // records it like any other result.
        CompletedExceptionally(e)
    }

    if (result === COROUTINE_SUSPENDED) {
        result = COROUTINE_SUSPENDED
    } else {
        // Completes the coroutine once; COMPLETING_WAITING_CHILDREN means children are still
        // active, so the caller must suspend until they finish.
        result = coroutine.makeCompletingOnce(result)
        if (result === COMPLETING_WAITING_CHILDREN) {
            result = COROUTINE_SUSPENDED
        } else if (result is CompletedExceptionally) {
            // An exceptional final state is rethrown to the caller.
            throw result.cause
        } else {
            // Unwraps the internal box used for incomplete states and yields the plain value.
            result = result.unboxState()
        }
    }
    return result
}

// 同上，但忽略由本协程自身超时引起的异常
internal fun <T, R> runUndispatchedResultChecked(
    coroutine: ScopeCoroutine<T>,
    receiver: R,
    block: suspend R.() -> T,
): Any? {
    var result: Any? = try {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, coroutine)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }

    if (result === COROUTINE_SUSPENDED) {
        result = COROUTINE_SUSPENDED
    } else {
        // The completion state is kept apart from the block's raw result so that the raw result
        // can still be inspected below.
        val state = coroutine.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) {
            result = COROUTINE_SUSPENDED
        } else if (state is CompletedExceptionally) {
            val cause = state.cause
            // A timeout raised for this same coroutine is not rethrown. If the block itself threw,
            // its own exception is thrown instead; if it returned normally, its raw value is
            // returned unchanged.
            if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                if (result is CompletedExceptionally) {
                    throw result.cause
                }
            } else {
                // Any other failure propagates, including a timeout that belongs to a different
                // coroutine.
                throw cause
            }
        } else {
            result = state.unboxState()
        }
    }
    return result
}
