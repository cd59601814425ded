/*
 * Starts or resumes Kotlin coroutines from Java. Each path makes or takes a continuation, wraps it
 * with the interceptor from its context, and resumes it with Unit through resumeCancellableWith.
 * If anything throws while starting, resumeWithException reports the throwable to a completion
 * continuation as a failed Result and then rethrows it unchecked, so the caller sees the failure
 * as well.
 */
package app.coroutines;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineStarter {

    /**
     * Resumes cont with a failure Result and then throws t. The catch also captures anything
     * thrown by resumeWith itself, and rethrow lets either one escape without a throws clause.
     */
    private static void resumeWithException(final Continuation<?> cont, final Throwable t) {
        try {
            cont.resumeWith(ResultKt.createFailure(t));
            throw t;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static final <T> void startCoroutine(
            final Function1<? super Continuation<? super T>, ? extends Object> block,
            final Continuation<? super T> completion
    ) {
        try {
            // The unintercepted coroutine calls completion when it finishes; intercepted wraps it
            // so the first resume runs on the dispatcher in completion's context.
            final Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(
                    block, completion
            ));
            // Unit is the start value of a fresh coroutine, and null means no cancellation
            // callback is attached.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable t) {
            resumeWithException(completion, t);
        }
    }

    public static final <R, T> void startCoroutineWithReceiver(
            final Function2<? super R, ? super Continuation<? super T>, ? extends Object> block,
            final R receiver,
            final Continuation<? super T> completion,
            final Function1<? super Throwable, Unit> onCancellation
    ) {
        try {
            final Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(
                    block,
                    receiver,
                    completion
            ));
            // The caller's onCancellation goes to resumeCancellableWith in place of the null used
            // by startCoroutine.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable throwable) {
            resumeWithException(completion, throwable);
        }
    }

    // Default-argument variant: bit 4 of the mask means onCancellation was omitted
    public static void startCoroutineWithReceiver$default(
            final Function2 block,
            final Object receiver,
            final Continuation completion,
            final Function1 onCancellation,
            final int mask,
            final Object handler
    ) {
        // When mask has the value 4 set, the given handler is ignored and null is used instead.
        final Function1 cancellationHandler = (mask & 4) != 0 ? null : onCancellation;
        startCoroutineWithReceiver(block, receiver, completion, cancellationHandler);
    }

    public static final void resumeCoroutine(
            final Continuation<? super Unit> coroutine,
            final Continuation<?> completionOnException
    ) {
        try {
            // The coroutine already exists, so it is only intercepted and resumed; start failures
            // go to completionOnException, not to coroutine.
            final Continuation intercepted = IntrinsicsKt.intercepted(coroutine);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable t) {
            resumeWithException(completionOnException, t);
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable passes; the RuntimeException
        // return type lets callers write "throw rethrow(x)", although it never returns.
        throw (T) thrown;
    }
}
