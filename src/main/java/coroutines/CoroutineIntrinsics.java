package coroutines;

import kotlin.Result;
import kotlin.ResultKt;

import kotlinx.coroutines.internal.ThreadContextKt;
import kotlinx.coroutines.internal.ScopeCoroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.TimeoutCancellationException;

public final class CoroutineIntrinsics {
    /**
     * Runs block on the calling thread. Any throwable resumes intercepted with a failure instead
     * of reaching the caller.
     */
    public static final <R, T> void runCoroutineDirect(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R r, Continuation<? super T> completion) {
        Continuation intercepted = DebugProbesKt.probeCoroutineCreated(completion);
        Object result;
        try {
            CoroutineContext context = completion.getContext();
            // The value from updateThreadContext is handed back to restoreThreadContext in finally,
            // so it is restored even when the block throws.
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(r, intercepted);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            Object failure = ResultKt.createFailure(e);
            intercepted.resumeWith(failure);
            return;
        }
        // When block returns COROUTINE_SUSPENDED, nothing is delivered here; any other result resumes
        // intercepted as a success.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            Object success = result;
            intercepted.resumeWith(success);
        }
    }

    public static final <T, R> Object runSuspendBlock(ScopeCoroutine<? super T> scope, R receiver, Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
        try {
            Object result;
            try {
                // Exceptions from block are wrapped in CompletedExceptionally and passed through
                // scope.makeCompletingOnce like an ordinary result.
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
            } catch (Throwable ex) {
                result = new CompletedExceptionally(ex, false);
            }
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            Object state = scope.makeCompletingOnce$kotlinx_coroutines_core(result);
            // COMPLETING_WAITING_CHILDREN from makeCompletingOnce is also reported to the caller as
            // COROUTINE_SUSPENDED.
            if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            if (state instanceof CompletedExceptionally) {
                throw ((CompletedExceptionally) state).cause;
            } else {
                return JobSupportKt.unboxState(state);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Like runSuspendBlock, except for a failed state whose cause is a TimeoutCancellationException
     * tied to this scope. Then the block's own result is returned, or its wrapped exception thrown,
     * instead of that cause.
     */
    public static final <T, R> Object runSuspendBlockCatching(ScopeCoroutine<? super T> scope, R receiver, Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
        try {
            Object result;
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
            } catch (Throwable ex) {
                result = new CompletedExceptionally(ex, false);
            }
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            Object state = scope.makeCompletingOnce$kotlinx_coroutines_core(result);
            if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            if (!(state instanceof CompletedExceptionally)) {
                return JobSupportKt.unboxState(state);
            }
            Throwable cause = ((CompletedExceptionally) state).cause;
            boolean fromThisScope = true;
            // True only when cause is a TimeoutCancellationException whose coroutine is this very
            // scope.
            if (((cause instanceof TimeoutCancellationException) && ((TimeoutCancellationException) cause).coroutine == scope) == false) {
                fromThisScope = false;
            }
            if (fromThisScope) {
                if (result instanceof CompletedExceptionally) {
                    throw ((CompletedExceptionally) result).cause;
                }
                return result;
            }
            throw cause;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
