/*
 * Starts coroutines so that their first resume goes through the context's interceptor with
 * cancellation checks, and sends any failure raised while creating or dispatching to the
 * completion continuation. Each start method builds or takes a continuation, intercepts it, and
 * resumes it with Unit through resumeCancellableWith. On a throwable, resumeWithException resumes
 * completion with a failure Result and then rethrows it, using sneakyThrow so that checked
 * throwables can leave methods that declare none.
 */
package coroutines;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.InternalCoroutinesApi;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.SourceDebugExtension;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.ResultKt;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension("SMAP\nCancellable.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Cancellable.kt\nkotlinx/coroutines/intrinsics/CancellableKt\n*L\n1#1,68:1\n49#1,6:69\n49#1,6:75\n49#1,6:81\n*S KotlinDebug\n*F\n+ 1 Cancellable.kt\nkotlinx/coroutines/intrinsics/CancellableKt\n*L\n17#1:69,6\n29#1:75,6\n38#1:81,6\n*E\n")
public final class CancellableKt {
    /**
     * Runs block once; a throwable from it resumes completion with that failure and is then
     * rethrown to the caller.
     */
    public static final void invokeSafely(Continuation<?> completion, kotlin.jvm.functions.Function0<Unit> block) {
        try {
            block.invoke();
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    // Reports the failure to the completion, then rethrows it.
    public static final void resumeWithException(Continuation<?> completion, Throwable exception) {
        try {
            // Result.constructor-impl is the identity and Java cannot spell its name, so the
            // failure value goes to resumeWith as it is.
            completion.resumeWith(ResultKt.createFailure(exception));
            // Caught by the catch below, so the original throwable is rethrown unchanged; if
            // completion.resumeWith throws, that throwable is rethrown instead.
            throw exception;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; its RuntimeException return type only lets this line be
            // written as a throw for Java's flow analysis.
            throw sneakyThrow(thrown);
        }
    }

    @InternalCoroutinesApi
    public static final <T> void startCoroutineCancellable(@NotNull kotlin.jvm.functions.Function1<? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> completion) {
        try {
            // createCoroutineUnintercepted builds the coroutine without dispatch, and intercepted
            // wraps it so the resume goes through the context's interceptor; null means no
            // cancellation callback.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    public static final <R, T> void startCoroutineCancellableWithReceiver(@NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver,
            @NotNull Continuation<? super T> completion, @Nullable kotlin.jvm.functions.Function1<? super Throwable, Unit> onCancellation) {
        try {
            // Same path as startCoroutineCancellable, with receiver bound into the coroutine and
            // onCancellation passed on to the dispatched resume.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    // Drops onCancellation when bit 4 of the mask marks it as defaulted.
    public static void startCoroutineCancellableWithReceiver$default(Function2 block, Object receiver, Continuation completion, kotlin.jvm.functions.Function1 onCancellation, int mask, Object unused) {
        // The other arguments pass through unchanged, and the trailing Object is ignored.
        startCoroutineCancellableWithReceiver(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    public static final void startCoroutineCancellableUnit(@NotNull Continuation<? super Unit> continuation, @NotNull Continuation<?> completion) {
        try {
            // The continuation already exists, so only interception is applied; a failure is
            // reported to completion, not to continuation.
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so thrown leaves with its own runtime type.
        throw (T) thrown;
    }
}
