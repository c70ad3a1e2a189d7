package coroutines;

import ca.d_2;

import ea.c_2;

import kb.g2_2;

import ra.p_2;

import sa.r1_2;

import sb.n_2;

import t9.d1_2;
import t9.e1_2;
import t9.s2_2;

import uf.l_2;
import uf.m_2;

@r1_2("SMAP\nCancellable.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Cancellable.kt\nkotlinx/coroutines/intrinsics/CancellableKt\n*L\n1#1,68:1\n49#1,6:69\n49#1,6:75\n49#1,6:81\n*S KotlinDebug\n*F\n+ 1 Cancellable.kt\nkotlinx/coroutines/intrinsics/CancellableKt\n*L\n17#1:69,6\n29#1:75,6\n38#1:81,6\n*E\n")
public final class CancellableKt {
    /**
     * Any throwable from block goes to completion and is then rethrown, so this method never
     * swallows a failure.
     */
    public static final void invokeSafely(d_2<?> completion, ra.a_2<s2_2> block) {
        try {
            block.m();
        } catch (Throwable exception) {
            // Never returns normally, so this catch always ends by throwing.
            resumeWithException(completion, exception);
        }
    }

    // Reports the failure to the completion, then rethrows it.
    public static final void resumeWithException(d_2<?> completion, Throwable exception) {
        try {
            d1_2.a_2 companion = d1_2.b;
            completion.y(d1_2.b(e1_2.a(exception)));
            // Caught by the catch below, so the original throwable is rethrown unchanged; if
            // completion.y throws, that throwable is rethrown instead.
            throw exception;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the outer throw only ends the control flow for the
            // compiler.
            throw sneakyThrow(thrown);
        }
    }

    @g2_2
    public static final <T> void startCoroutineCancellable(@l_2 ra.l_2<? super d_2<? super T>, ? extends Object> block, @l_2 d_2<? super T> completion) {
        try {
            // The try covers both building the coroutine and its first resume, so a failure in
            // either reaches completion rather than the caller.
            d_2 intercepted = c_2.d(c_2.b(block, completion));
            d1_2.a_2 companion = d1_2.b;
            n_2.e(intercepted, d1_2.b(s2_2.a), null, 2, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    public static final <R, T> void startCoroutineCancellableWithReceiver(@l_2 p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R receiver,
            @l_2 d_2<? super T> completion, @m_2 ra.l_2<? super Throwable, s2_2> onCancellation) {
        try {
            d_2 intercepted = c_2.d(c_2.c(block, receiver, completion));
            d1_2.a_2 companion = d1_2.b;
            n_2.d(intercepted, d1_2.b(s2_2.a), onCancellation);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    // Drops onCancellation when bit 4 of the mask marks it as defaulted.
    public static void startCoroutineCancellableWithReceiver$default(p_2 block, Object receiver, d_2 completion, ra.l_2 onCancellation, int mask, Object unused) {
        startCoroutineCancellableWithReceiver(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    public static final void startCoroutineCancellableUnit(@l_2 d_2<? super s2_2> continuation, @l_2 d_2<?> completion) {
        try {
            // The continuation is already built, so only the final steps are guarded; failures are
            // reported to completion, not to continuation.
            d_2 intercepted = c_2.d(continuation);
            d1_2.a_2 companion = d1_2.b;
            n_2.e(intercepted, d1_2.b(s2_2.a), null, 2, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so checked throwables pass through without being wrapped.
        throw (T) thrown;
    }
}
