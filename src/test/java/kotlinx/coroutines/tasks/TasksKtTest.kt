/*
 * Checks the coroutine await extension on Play services tasks. A finished task gives its result
 * without suspending, and an unfinished one suspends until its source completes. A failed task
 * rethrows its own exception, and a canceled task throws CancellationException.
 */
package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class TasksKtTest {

    @Test
    fun awaitReturnsAtOnceOrSuspendsUntilTheTaskCompletes() = runBlocking {
        assertEquals("done", Tasks.forResult("done").await())

        val source = TaskCompletionSource<String>()
        // UNDISPATCHED runs await at once up to its suspension, so the isCompleted check proves it
        // is waiting rather than not yet started.
        val waiting = async(start = CoroutineStart.UNDISPATCHED) { source.task.await() }
        assertFalse(waiting.isCompleted)
        source.setResult("later")
        assertEquals("later", waiting.await())
    }

    @Test
    fun awaitThrowsTheFailureOrCancellation() = runBlocking {
        val boom = IllegalStateException("boom")
        // assertSame requires the very exception instance, not a wrapper around it.
        assertSame(boom, runCatching { Tasks.forException<String>(boom).await() }.exceptionOrNull())
        assertTrue(runCatching { Tasks.forCanceled<String>().await() }.exceptionOrNull() is CancellationException)
    }
}
