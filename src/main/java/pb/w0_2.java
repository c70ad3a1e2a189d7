package pb;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.Volatile;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.internal.AbstractSharedFlowKt;
import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One waiter slot. _state is null while the slot is free. Otherwise it holds the value from
 * v0_2.b(), the value from v0_2.c(), or a suspended continuation stored by e().
 */
@SourceDebugExtension("SMAP\nStateFlow.kt\nKotlin\n*S Kotlin\n*F\n+ 1 StateFlow.kt\nkotlinx/coroutines/flow/StateFlowSlot\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n+ 3 CancellableContinuation.kt\nkotlinx/coroutines/CancellableContinuationKt\n*L\n1#1,428:1\n1#2:429\n314#3,11:430\n*S KotlinDebug\n*F\n+ 1 StateFlow.kt\nkotlinx/coroutines/flow/StateFlowSlot\n*L\n298#1:430,11\n*E\n")
public final class w0_2 extends AbstractSharedFlowSlot<MutableStateFlow<?>> {
    @NotNull
    public static final AtomicReferenceFieldUpdater a = AtomicReferenceFieldUpdater.newUpdater(w0_2.class, Object.class, "_state");
    @Volatile
    @Nullable
    private volatile Object _state;

    public static final AtomicReferenceFieldUpdater c() {
        return a;
    }

    /**
     * Claims the slot only when _state is null. The read and the write are two separate steps, not
     * one compare-and-set.
     */
    @Override
    public boolean allocateLocked(@NotNull MutableStateFlow<?> flow) {
        AtomicReferenceFieldUpdater updater = a;
        if (updater.get(this) != null) {
            return false;
        }
        updater.set(this, v0_2.b());
        return true;
    }

    // Suspends until the slot is released, unless it is already pending.
    @Nullable
    public final Object e(@NotNull Continuation<? super Unit> continuation) {
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(continuation), 1);
        cancellableContinuation.initCancellability();
        // The continuation is stored only if the state is still v0_2.b(). In any other state it is
        // resumed at once with Unit.INSTANCE, so the call returns without suspending.
        if (!c().compareAndSet(this, v0_2.b(), cancellableContinuation)) {
            Result.Companion companion = Result.Companion;
            cancellableContinuation.resumeWith(Unit.INSTANCE);
        }
        Object result = cancellableContinuation.getResult();
        // A result equal to COROUTINE_SUSPENDED is returned unchanged. Any other result becomes
        // Unit.INSTANCE.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    @NotNull
    public Continuation<Unit>[] freeLocked(@NotNull MutableStateFlow<?> flow) {
        // Clearing to null frees the slot for allocateLocked() and makes later h() calls return
        // without effect.
        a.set(this, null);
        return AbstractSharedFlowKt.EMPTY_RESUMES;
    }

    public final void g(AtomicReferenceFieldUpdater updater, Function1<Object, Unit> action, Object target) {
        while (true) {
            action.invoke(updater.get(target));
        }
    }

    // Resumes a waiting continuation, or marks the slot pending if nobody waits.
    public final void h() {
        AtomicReferenceFieldUpdater updater = a;
        // Retries whenever a compare-and-set loses a race with e(), i() or freeLocked().
        while (true) {
            Object state = updater.get(this);
            if (state == null) {
                return;
            }
            if (state == v0_2.c()) {
                return;
            }
            if (state == v0_2.b()) {
                // Nobody is waiting, so this records v0_2.c() and the next e() returns at once
                // instead of suspending.
                if (a.compareAndSet(this, state, v0_2.c())) {
                    return;
                }
                continue;
            }
            // Any remaining state is a continuation from e(). It is swapped out before being
            // resumed, so only one h() call can resume it.
            if (a.compareAndSet(this, state, v0_2.b())) {
                Continuation waiter = (CancellableContinuationImpl) state;
                Result.Companion companion = Result.Companion;
                waiter.resumeWith(Unit.INSTANCE);
                return;
            }
        }
    }

    public final boolean i() {
        // Resets to v0_2.b() and reports whether h() stored v0_2.c() since the previous reset.
        Object previous = a.getAndSet(this, v0_2.b());
        Intrinsics.checkNotNull(previous);
        return previous == v0_2.c();
    }
}
