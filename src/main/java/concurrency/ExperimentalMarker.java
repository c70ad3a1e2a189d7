/*
 * An empty static method that carries the Kotlin experimental-stdlib and since-1.9 annotations;
 * calling it does nothing.
 */
package concurrency;

import kotlin.ExperimentalStdlibApi;
import kotlin.SinceKotlin;

public final class ExperimentalMarker {

    @ExperimentalStdlibApi
    @SinceKotlin(version = "1.9")
    public static void markExperimental() {
        // no-op
    }
}
