/*
 * Starts coroutines by intercepting a continuation and resuming it with Unit through
 * resumeCancellableWith. If starting throws, resumeWithException first delivers the failure to the
 * completion continuation and then rethrows the same throwable unchecked.
 */
package coroutines;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CoroutineUtils {
    /**
     * Never returns normally. After completion is resumed with a failure result, the exception is
     * thrown and passed through rethrow, so checked throwables also escape without a throws
     * clause.
     */
    public static final void resumeWithException(Continuation<?> completion, Throwable exception) {
        try {
            Result.Companion companion = Result.Companion;
            Object failure = ResultKt.createFailure(exception);
            completion.resumeWith(failure);
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final void startCoroutineUnintercepted(Continuation<? super Unit> continuation, Continuation<?> completion) {
        try {
            // The passed continuation is intercepted and resumed with Unit. A throw here goes to
            // completion, not to continuation.
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final <R, T> void startCoroutineWithHandler(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> handler) {
        try {
            // A fresh coroutine is created from block and receiver with completion as its
            // completion, then intercepted, and it is started with the optional handler.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, handler);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    /**
     * When mask has bit 4 set, handler becomes null before delegating, so mask 4 drops the given
     * handler and mask 0 keeps it. No other bit and not marker change the call.
     */
    public static void startCoroutineWithHandler$default(Function2 block, Object receiver, Continuation completion, Function1 handler, int mask, Object marker) {
        if ((mask & 4) != 0) {
            handler = null;
        }
        startCoroutineWithHandler(block, receiver, completion, handler);
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
