package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Awaits for completion of the task without blocking a thread.
 *
 * This suspending function is cancellable.
 *
 * - If the [Task] completes successfully, its result is returned;
 * - If the [Task] fails with an exception, it is thrown by this method;
 * - If the call to this suspending method is [cancelled][kotlinx.coroutines.Job.cancel]
 * before the [Task] completes, it will throw [kotlinx.coroutines.CancellationException];
 * - If the [Task] was canceled, it throws a [kotlinx.coroutines.CancellationException].
 */
suspend fun <T> Task<T>.await(): T =
    awaitImpl(null)

/**
 * Awaits the task; when a [CancellationTokenSource] is given, cancelling the call also cancels it.
 */
private suspend fun <T> Task<T>.awaitImpl(source: CancellationTokenSource?): T {
    // fast path
    if (isComplete) {
        // The exception is checked before isCanceled, so a failed task always surfaces its own
        // exception rather than a cancellation.
        val e = exception
        return if (e == null) {
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    }

    // Suspends until the completion listener fires; the fast path above skips registering a
    // listener for tasks that are already done.
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(
            DirectExecutor,
            OnCompleteListener {
                val e = it.exception
                if (e == null) {
                    if (it.isCanceled) {
                        // Cancelling the continuation makes the awaiting call throw
                        // CancellationException, matching the fast path for a cancelled task.
                        cont.cancel()
                    } else {
                        cont.resume(it.result)
                    }
                } else {
                    cont.resumeWithException(e)
                }
            }
        )

        // Only when a source is given does cancelling the call also cancel the task. await passes
        // null, so there the task keeps running.
        source?.let { tokenSource ->
            cont.invokeOnCancellation {
                tokenSource.cancel()
            }
        }
    }
}
