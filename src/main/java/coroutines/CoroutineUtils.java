package coroutines;

import bg.m_2;
import bg.n_2;
import bg.v_2;

import dh.g_2;

import fg.d_2;

import ng.l_2;
import ng.p_2;

public final class CoroutineUtils {
    /**
     * Delivers the failure to completion, then throws the same exception to the caller, so both
     * see it.
     */
    public static final void resumeWithException(d_2<?> completion, Throwable exception) {
        try {
            m_2.a_2 companion = m_2.b;
            Object failure = m_2.a(n_2.a(exception));
            completion.resumeWith(failure);
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Any throwable while starting goes to completion and is then rethrown.
     */
    public static final void startCoroutineUnintercepted(d_2<? super v_2> continuation, d_2<?> completion) {
        try {
            d_2 intercepted = gg.b_2.b(continuation);
            m_2.a_2 companion = m_2.b;
            g_2.c(intercepted, m_2.a(v_2.a), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final <R, T> void startCoroutineWithHandler(p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R receiver, d_2<? super T> completion, l_2<? super Throwable, v_2> handler) {
        try {
            d_2 intercepted = gg.b_2.b(gg.b_2.a(block, receiver, completion));
            m_2.a_2 companion = m_2.b;
            g_2.b(intercepted, m_2.a(v_2.a), handler);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static void startCoroutineWithHandler$default(p_2 block, Object receiver, d_2 completion, l_2 handler, int mask, Object marker) {
        // Bit 4 of mask means the handler was omitted; other bits are ignored.
        if ((mask & 4) != 0) {
            handler = null;
        }
        startCoroutineWithHandler(block, receiver, completion, handler);
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged. The return type only
        // lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
