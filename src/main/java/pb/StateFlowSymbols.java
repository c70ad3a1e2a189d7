/*
 * Holds the two marker objects a StateFlowSlot compares by identity to tell an idle slot from a
 * pending one.
 */
package pb;

import kotlinx.coroutines.internal.Symbol;

/**
 * The slot states NONE and PENDING. kotlinx.coroutines keeps its own two in private fields of
 * StateFlowKt, which Java cannot reach; StateFlowSlot only compares its states with these, so its own
 * pair behaves the same.
 */
public final class StateFlowSymbols {
    /**
     * Two distinct instances, so an identity comparison never confuses NONE with PENDING.
     */
    private static final Symbol NONE = new Symbol("NONE");
    private static final Symbol PENDING = new Symbol("PENDING");

    public static Symbol none() {
        return NONE;
    }

    public static Symbol pending() {
        return PENDING;
    }
}
