package app.coroutines;

import c9.l_2;
import c9.p_2;

import kotlin.coroutines.d_2;
import kotlin.coroutines.intrinsics.b;

import kotlinx.coroutines.internal.g_2;

import u8.c0_2;
import u8.n_2;
import u8.o_2;

public final class CoroutineStarter {

    /**
     * Passes the failure to cont through resumeWith and then still throws it, so the caller sees
     * the exception too.
     */
    private static void resumeWithException(final d_2<?> cont, final Throwable t) {
        try {
            final n_2.a_2 functionBlock = n_2.b;
            final Object exception = o_2.a(t);
            final Object resume = n_2.a(exception);
            cont.resumeWith(resume);
            // Throwing inside the try sends t through rethrow, so checked throwables escape
            // without a throws clause.
            throw t;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static final <T> void startCoroutine(
            final l_2<? super d_2<? super T>, ? extends Object> block,
            final d_2<? super T> completion
    ) {
        // Any failure while building or dispatching the block goes to completion and is then
        // rethrown.
        try {
            final d_2 intercepted = b.c(b.a(
                    block, completion
            ));
            final n_2.a_2 functionBlock = n_2.b;
            final c0_2 resumed = c0_2.a;
            final Object resume = n_2.a(resumed);
            g_2.c(intercepted, resume, null, 2, null);
        } catch (Throwable t) {
            resumeWithException(completion, t);
        }
    }

    public static final <R, T> void startCoroutineWithReceiver(
            final p_2<? super R, ? super d_2<? super T>, ? extends Object> block,
            final R receiver,
            final d_2<? super T> completion,
            final l_2<? super Throwable, c0_2> onCancellation
    ) {
        // Same failure path as startCoroutine: completion gets the throwable, which is then
        // rethrown.
        try {
            final d_2 intercepted = b.c(b.b(
                    block,
                    receiver,
                    completion
            ));
            final n_2.a_2 functionBlock = n_2.b;
            final c0_2 resumed = c0_2.a;
            g_2.b(intercepted, n_2.a(resumed), onCancellation);
        } catch (Throwable throwable) {
            resumeWithException(completion, throwable);
        }
    }

    // Default-argument variant: bit 4 of the mask means onCancellation was omitted
    public static void startCoroutineWithReceiver$default(
            final p_2 block,
            final Object receiver,
            final d_2 completion,
            final l_2 onCancellation,
            final int mask,
            final Object handler
    ) {
        final l_2 cancellationHandler = (mask & 4) != 0 ? null : onCancellation;
        startCoroutineWithReceiver(block, receiver, completion, cancellationHandler);
    }

    public static final void resumeCoroutine(
            final d_2<? super c0_2> coroutine,
            final d_2<?> completionOnException
    ) {
        // A failure is delivered to completionOnException, not to coroutine, and is then rethrown.
        try {
            final d_2 intercepted = b.c(coroutine);
            final n_2.a_2 functionBlock = n_2.b;
            final c0_2 resumed = c0_2.a;
            g_2.c(intercepted, n_2.a(resumed), null, 2, null);
        } catch (Throwable t) {
            resumeWithException(completionOnException, t);
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so any throwable passes through. The RuntimeException
        // return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
