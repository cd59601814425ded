/*
 * Checks CoroutineStarter's start and resume helpers against a completion continuation that
 * records every result it receives, in order. The first test starts three blocks and expects a
 * plain value, then a value built from a receiver, then a failure holding the thrown exception.
 * The second expects an exception thrown inside resumeWith both to reach completion as a failure
 * and to be rethrown to the caller.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;

public class CoroutineStarterTest {

    private final List<Object> results = new ArrayList<>();

    private final Continuation<Object> completion = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            // Results arrive as raw kotlin.Result boxes seen from Java, as a value or a failure,
            // which is why failures are read back through ResultKt.throwOnFailure.
            results.add(result);
        }
    };

    @Test
    public void startedBlockDeliversItsValueAndItsFailure() {
        CoroutineStarter.startCoroutine(cont -> 42, completion);
        // The receiver "hi" is handed to the block as r, so the expected value is "hi!".
        CoroutineStarter.startCoroutineWithReceiver((r, cont) -> r + "!", "hi", completion, null);
        IllegalStateException boom = new IllegalStateException("boom");
        CoroutineStarter.startCoroutine(cont -> { throw boom; }, completion);

        assertEquals(42, results.get(0));
        assertEquals("hi!", results.get(1));
        // throwOnFailure rethrows the stored exception itself, so assertSame shows it reached
        // completion unwrapped.
        assertSame(boom, assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(results.get(2))));
    }

    @Test
    public void failedResumeReachesCompletionAndIsRethrown() {
        IllegalStateException boom = new IllegalStateException("boom");
        Continuation<Unit> failing = new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                throw boom;
            }
        };

        assertSame(boom, assertThrows(IllegalStateException.class, () -> CoroutineStarter.resumeCoroutine(failing, completion)));
        // The same exception object must both escape resumeCoroutine and be recorded as
        // completion's first result.
        assertSame(boom, assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(results.get(0))));
    }
}
