package concurrency;

import core.Experimental;
import core.SinceVersion;

public final class ExperimentalMarker {

    /**
     * Only carries its annotations; calling it does nothing.
     */
    @Experimental
    @SinceVersion(version = "1.9")
    public static void markExperimental() {
        // no-op
    }
}
