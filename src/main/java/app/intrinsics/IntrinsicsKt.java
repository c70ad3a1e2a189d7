package app.intrinsics;

import core.ExperimentalApi;
import core.FormerlyExperimental;
import core.SinceVersion;

public final class IntrinsicsKt {
    @SinceVersion(version = "1.6")
    @FormerlyExperimental(markerClass = {ExperimentalApi.class})
    public static final <T> Holder placeholder() {
        // Always throws UnsupportedOperationException, so any call that reaches this body at run
        // time fails.
        throw new UnsupportedOperationException("This function is implemented as an intrinsic on all supported platforms.");
    }
}
