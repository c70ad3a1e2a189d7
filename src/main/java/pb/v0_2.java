package pb;

import kotlinx.coroutines.internal.Symbol;

/**
 * The slot states NONE and PENDING. kotlinx.coroutines keeps its own two in private fields of
 * StateFlowKt, which Java cannot reach; w0_2 only compares its states with these, so its own
 * pair behaves the same.
 */
public final class v0_2 {
    private static final Symbol NONE = new Symbol("NONE");
    private static final Symbol PENDING = new Symbol("PENDING");

    public static Symbol b() {
        return NONE;
    }

    public static Symbol c() {
        return PENDING;
    }
}
