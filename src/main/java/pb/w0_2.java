package pb;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sa.r1_2;

import t9.d1_2;
import t9.s2_2;

/**
 * One waiter slot. _state is null while the slot is free. Otherwise it holds the value from
 * v0_2.b(), the value from v0_2.c(), or a suspended continuation stored by e().
 */
@r1_2("SMAP\nStateFlow.kt\nKotlin\n*S Kotlin\n*F\n+ 1 StateFlow.kt\nkotlinx/coroutines/flow/StateFlowSlot\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n+ 3 CancellableContinuation.kt\nkotlinx/coroutines/CancellableContinuationKt\n*L\n1#1,428:1\n1#2:429\n314#3,11:430\n*S KotlinDebug\n*F\n+ 1 StateFlow.kt\nkotlinx/coroutines/flow/StateFlowSlot\n*L\n298#1:430,11\n*E\n")
public final class w0_2 extends qb.d_2<u0_2<?>> {
    @uf.l_2
    public static final AtomicReferenceFieldUpdater a = AtomicReferenceFieldUpdater.newUpdater(w0_2.class, Object.class, "_state");
    @qa.w_2
    @uf.m_2
    private volatile Object _state;

    public static final AtomicReferenceFieldUpdater c() {
        return a;
    }

    /**
     * Claims the slot only when _state is null. The read and the write are two separate steps, not
     * one compare-and-set.
     */
    @Override
    public boolean a(@uf.l_2 u0_2<?> flow) {
        AtomicReferenceFieldUpdater updater = a;
        if (updater.get(this) != null) {
            return false;
        }
        updater.set(this, v0_2.b());
        return true;
    }

    // Suspends until the slot is released, unless it is already pending.
    @uf.m_2
    public final Object e(@uf.l_2 ca.d_2<? super s2_2> continuation) {
        kb.q_2 cancellableContinuation = new kb.q_2<>(ea.c_2.d(continuation), 1);
        cancellableContinuation.S();
        // The continuation is stored only if the state is still v0_2.b(). In any other state it is
        // resumed at once with s2_2.a, so the call returns without suspending.
        if (!c().compareAndSet(this, v0_2.b(), cancellableContinuation)) {
            d1_2.a_2 companion = d1_2.b;
            cancellableContinuation.y(d1_2.b(s2_2.a));
        }
        Object result = cancellableContinuation.B();
        // A result equal to ea.d_2.h() is returned unchanged. Any other result becomes s2_2.a.
        if (result == ea.d_2.h()) {
            fa.h_2.c(continuation);
        }
        if (result == ea.d_2.h()) {
            return result;
        }
        return s2_2.a;
    }

    @Override
    @uf.l_2
    public ca.d_2<s2_2>[] b(@uf.l_2 u0_2<?> flow) {
        // Clearing to null frees the slot for a() and makes later h() calls return without effect.
        a.set(this, null);
        return qb.c_2.a;
    }

    public final void g(AtomicReferenceFieldUpdater updater, ra.l_2<Object, s2_2> action, Object target) {
        while (true) {
            action.F(updater.get(target));
        }
    }

    // Resumes a waiting continuation, or marks the slot pending if nobody waits.
    public final void h() {
        AtomicReferenceFieldUpdater updater = a;
        // Retries whenever a compare-and-set loses a race with e(), i() or b().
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
                ca.d_2 waiter = (kb.q_2) state;
                d1_2.a_2 companion = d1_2.b;
                waiter.y(d1_2.b(s2_2.a));
                return;
            }
        }
    }

    public final boolean i() {
        // Resets to v0_2.b() and reports whether h() stored v0_2.c() since the previous reset.
        Object previous = a.getAndSet(this, v0_2.b());
        sa.l0_2.m(previous);
        return previous == v0_2.c();
    }
}
