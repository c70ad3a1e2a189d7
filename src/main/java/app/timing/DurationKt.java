/*
 * Adapts java.time.Duration to kotlinx.coroutines calls that take a millisecond long. Each wrapper
 * converts its duration with toMillisSaturated and forwards its other arguments unchanged, so
 * zero, negative, sub-millisecond and very large durations all follow that method's rules.
 */
package app.timing;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import kotlinx.coroutines.FlowPreview;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.TimeoutKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DurationKt {

    /**
     * Converts to whole milliseconds: non-positive durations give 0, positive ones up to one
     * millisecond give 1, and durations too large for a long saturate at Long.MAX_VALUE.
     */
    public static final long toMillisSaturated(Duration duration) {
        if (duration.compareTo(Duration.ZERO) <= 0) {
            return 0L;
        }

        // Keeps tiny positive durations from becoming 0: 0.3 ms and exactly 1 ms both give 1.
        if (duration.compareTo(ChronoUnit.MILLIS.getDuration()) <= 0) {
            return 1L;
        }

        // Long.MAX_VALUE milliseconds equals 9223372036854775 seconds plus 807 ms, so durations at
        // or past that saturate instead of letting Duration.toMillis throw ArithmeticException;
        // below it toMillis truncates, so 2.7 ms gives 2.
        return (duration.getSeconds() >= 9223372036854775L
                && (duration.getSeconds() != 9223372036854775L || duration.getNano() >= 807_000_000))
                ? Long.MAX_VALUE : duration.toMillis();
    }

    @FlowPreview
    @NotNull
    public static final <T> Flow<T> debounce(@NotNull Flow<? extends T> flow, @NotNull Duration duration) {
        return FlowKt.debounce(flow, toMillisSaturated(duration));
    }

    @Nullable
    public static final Object delay(@NotNull Duration duration, @NotNull Continuation<? super Unit> continuation) {
        Object result = DelayKt.delay(toMillisSaturated(duration), continuation);
        // Returns the COROUTINE_SUSPENDED value unchanged when delay yields it; any other result is
        // replaced by Unit.INSTANCE.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public static final <R> void onTimeout(@NotNull kotlinx.coroutines.selects.SelectBuilder<? super R> builder, @NotNull Duration duration, @NotNull kotlin.jvm.functions.Function1<? super Continuation<? super R>, ? extends Object> function1) {
        // Registers a select clause that fires after the converted time if no other clause
        // completes first.
        kotlinx.coroutines.selects.OnTimeoutKt.onTimeout(builder, toMillisSaturated(duration), function1);
    }

    @FlowPreview
    @NotNull
    public static final <T> Flow<T> sample(@NotNull Flow<? extends T> flow, @NotNull Duration duration) {
        // Emits the latest value once per converted period.
        return FlowKt.sample(flow, toMillisSaturated(duration));
    }

    @Nullable
    public static final <T> Object withTimeout(@NotNull Duration duration, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2, @NotNull Continuation<? super T> continuation) {
        // Runs the block under the converted limit; kotlinx throws TimeoutCancellationException
        // when it expires.
        return TimeoutKt.withTimeout(toMillisSaturated(duration), function2, continuation);
    }

    @Nullable
    public static final <T> Object withTimeoutOrNull(@NotNull Duration duration, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2, @NotNull Continuation<? super T> continuation) {
        // Same limit, but an expired block yields null instead of an exception.
        return TimeoutKt.withTimeoutOrNull(toMillisSaturated(duration), function2, continuation);
    }
}
