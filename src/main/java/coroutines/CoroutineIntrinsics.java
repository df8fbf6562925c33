package coroutines;

import bg.m_2;
import bg.n_2;

import dh.f0_2;
import dh.z_2;

import fg.d_2;
import fg.g_2;

import gg.c_2;

import hg.h_2;

import ng.p_2;

import og.e0_2;

import yg.b0_2;
import yg.g2_2;
import yg.x2_2;

public final class CoroutineIntrinsics {
    /**
     * Runs block on the calling thread. Any throwable resumes intercepted with a failure instead
     * of reaching the caller.
     */
    public static final <R, T> void runCoroutineDirect(p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R r, d_2<? super T> completion) {
        d_2 intercepted = h_2.a(completion);
        Object result;
        try {
            g_2 context = completion.getContext();
            // The value from f0_2.c is handed back to f0_2.a in finally, so it is restored even
            // when the block throws.
            Object oldValue = f0_2.c(context, null);
            try {
                result = ((p_2) e0_2.e(block, 2)).invoke(r, intercepted);
            } finally {
                f0_2.a(context, oldValue);
            }
        } catch (Throwable e) {
            m_2.a_2 companion = m_2.b;
            Object failure = m_2.a(n_2.a(e));
            intercepted.resumeWith(failure);
            return;
        }
        // When block returns c_2.c(), nothing is delivered here; any other result resumes
        // intercepted as a success.
        if (result != c_2.c()) {
            Object success = m_2.a(result);
            intercepted.resumeWith(success);
        }
    }

    public static final <T, R> Object runSuspendBlock(z_2<? super T> scope, R receiver, p_2<? super R, ? super d_2<? super T>, ? extends Object> block) {
        try {
            Object result;
            try {
                // Exceptions from block are wrapped in b0_2 and passed through scope.v0 like an
                // ordinary result.
                result = ((p_2) e0_2.e(block, 2)).invoke(receiver, scope);
            } catch (Throwable ex) {
                result = new b0_2(ex, false, 2, null);
            }
            if (result == c_2.c()) {
                return c_2.c();
            }
            Object state = scope.v0(result);
            // g2_2.b from v0 is also reported to the caller as c_2.c().
            if (state == g2_2.b) {
                return c_2.c();
            }
            if (state instanceof b0_2) {
                throw ((b0_2) state).a;
            } else {
                return g2_2.h(state);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Like runSuspendBlock, except for a failed state whose cause is an x2_2 tied to this scope.
     * Then the block's own result is returned, or its wrapped exception thrown, instead of that
     * cause.
     */
    public static final <T, R> Object runSuspendBlockCatching(z_2<? super T> scope, R receiver, p_2<? super R, ? super d_2<? super T>, ? extends Object> block) {
        try {
            Object result;
            try {
                result = ((p_2) e0_2.e(block, 2)).invoke(receiver, scope);
            } catch (Throwable ex) {
                result = new b0_2(ex, false, 2, null);
            }
            if (result == c_2.c()) {
                return c_2.c();
            }
            Object state = scope.v0(result);
            if (state == g2_2.b) {
                return c_2.c();
            }
            if (!(state instanceof b0_2)) {
                return g2_2.h(state);
            }
            Throwable cause = ((b0_2) state).a;
            boolean fromThisScope = true;
            // True only when cause is an x2_2 whose b field is this very scope.
            if (((cause instanceof x2_2) && ((x2_2) cause).b == scope) == false) {
                fromThisScope = false;
            }
            if (fromThisScope) {
                if (result instanceof b0_2) {
                    throw ((b0_2) result).a;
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
