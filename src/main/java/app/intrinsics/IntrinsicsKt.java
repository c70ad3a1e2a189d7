/*
 * Declares typeOf with Kotlin stdlib annotations; calling its body always throws
 * UnsupportedOperationException.
 */
package app.intrinsics;

import kotlin.ExperimentalStdlibApi;
import kotlin.WasExperimental;
import kotlin.SinceKotlin;
import kotlin.reflect.KType;

public final class IntrinsicsKt {
    @SinceKotlin(version = "1.6")
    @WasExperimental(markerClass = {ExperimentalStdlibApi.class})
    public static final <T> KType typeOf() {
        throw new UnsupportedOperationException("This function is implemented as an intrinsic on all supported platforms.");
    }
}
