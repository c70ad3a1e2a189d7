/*
 * Per-collector slot for a state flow: it records whether a new value has arrived and lets its
 * collector suspend until one does. allocateLocked moves a free slot (null) to
 * StateFlowSymbols.none(). makePending, on the emitting side, either wakes the continuation that
 * awaitPending stored or leaves StateFlowSymbols.pending() behind. takePending, on the collecting
 * side, consumes that mark, and freeLocked returns the slot to null. Every transition goes through
 * STATE_UPDATER on the volatile _state, so an emitter and the collector can race on one slot.
 */
package pb;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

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
 * StateFlowSymbols.none(), the value from StateFlowSymbols.pending(), or a suspended continuation stored by awaitPending().
 */
@SourceDebugExtension("SMAP\nStateFlow.kt\nKotlin\n*S Kotlin\n*F\n+ 1 StateFlow.kt\nkotlinx/coroutines/flow/StateFlowSlot\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n+ 3 CancellableContinuation.kt\nkotlinx/coroutines/CancellableContinuationKt\n*L\n1#1,428:1\n1#2:429\n314#3,11:430\n*S KotlinDebug\n*F\n+ 1 StateFlow.kt\nkotlinx/coroutines/flow/StateFlowSlot\n*L\n298#1:430,11\n*E\n")
public final class StateFlowSlot extends AbstractSharedFlowSlot<MutableStateFlow<?>> {
    /**
     * Field updater over _state; every read, set and compare-and-set of the slot's state uses it,
     * also when reached through getStateUpdater().
     */
    @NotNull
    public static final AtomicReferenceFieldUpdater STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(StateFlowSlot.class, Object.class, "_state");
    @Volatile
    @Nullable
    private volatile Object _state;

    public static final AtomicReferenceFieldUpdater getStateUpdater() {
        return STATE_UPDATER;
    }

    /**
     * Claims the slot only when _state is null. The read and the write are two separate steps, not
     * one compare-and-set.
     */
    @Override
    public boolean allocateLocked(@NotNull MutableStateFlow<?> flow) {
        AtomicReferenceFieldUpdater updater = STATE_UPDATER;
        if (updater.get(this) != null) {
            return false;
        }
        updater.set(this, StateFlowSymbols.none());
        return true;
    }

    // Suspends until the slot is released, unless it is already pending.
    @Nullable
    public final Object awaitPending(@NotNull Continuation<? super Unit> continuation) {
        CancellableContinuationImpl cancellableContinuation = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(continuation), 1);
        cancellableContinuation.initCancellability();
        // The continuation is stored only if the state is still StateFlowSymbols.none(). In any other state it is
        // resumed at once with Unit.INSTANCE, so the call returns without suspending.
        if (!getStateUpdater().compareAndSet(this, StateFlowSymbols.none(), cancellableContinuation)) {
            // Example: after makePending() on an idle slot the state is pending, so the
            // compare-and-set above fails and the call returns at once. The pending mark is not
            // cleared here; it stays until takePending() resets it.
            cancellableContinuation.resumeWith(Unit.INSTANCE);
        }
        // getResult() yields COROUTINE_SUSPENDED while the stored continuation has not been
        // resumed, and otherwise the value that was passed to resumeWith.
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
        // Clearing to null frees the slot for allocateLocked() and makes later makePending() calls return
        // without effect.
        STATE_UPDATER.set(this, null);
        // No continuations are handed back to the caller for resuming.
        return AbstractSharedFlowKt.EMPTY_RESUMES;
    }

    public final void loop(AtomicReferenceFieldUpdater updater, Function1<Object, Unit> action, Object target) {
        while (true) {
            action.invoke(updater.get(target));
        }
    }

    // Resumes a waiting continuation, or marks the slot pending if nobody waits.
    public final void makePending() {
        AtomicReferenceFieldUpdater updater = STATE_UPDATER;
        // Retries whenever a compare-and-set loses a race with awaitPending(), takePending() or freeLocked().
        while (true) {
            Object state = updater.get(this);
            if (state == null) {
                return;
            }
            if (state == StateFlowSymbols.pending()) {
                return;
            }
            if (state == StateFlowSymbols.none()) {
                // Nobody is waiting, so this records StateFlowSymbols.pending() and the next awaitPending() returns at once
                // instead of suspending.
                if (STATE_UPDATER.compareAndSet(this, state, StateFlowSymbols.pending())) {
                    return;
                }
                continue;
            }
            // Any remaining state is a continuation from awaitPending(). It is swapped out before being
            // resumed, so only one makePending() call can resume it.
            if (STATE_UPDATER.compareAndSet(this, state, StateFlowSymbols.none())) {
                // Only awaitPending() stores anything other than null and the two symbols, so this
                // cast holds.
                Continuation waiter = (CancellableContinuationImpl) state;
                waiter.resumeWith(Unit.INSTANCE);
                return;
            }
        }
    }

    public final boolean takePending() {
        // Resets to StateFlowSymbols.none() and reports whether makePending() stored StateFlowSymbols.pending() since the previous reset.
        Object previous = STATE_UPDATER.getAndSet(this, StateFlowSymbols.none());
        // A null previous state means the slot was freed or never allocated; checkNotNull then
        // fails, so takePending() needs an allocated slot.
        Intrinsics.checkNotNull(previous);
        // Example: makePending() then takePending() gives true; a second takePending() with no
        // makePending() in between gives false.
        return previous == StateFlowSymbols.pending();
    }
}
