/*
 * Flow collector whose emit always throws the Throwable given at construction, checked exceptions
 * included.
 */
package pb;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmField;

import kotlinx.coroutines.flow.FlowCollector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collector that fails on every value by rethrowing the stored error.
 */
public final class ThrowingCollector implements FlowCollector<Object> {
    @JvmField
    @NotNull
    public final Throwable error;

    public ThrowingCollector(@NotNull Throwable error) {
        this.error = error;
    }

    @Override
    @Nullable
    public Object emit(@Nullable Object value, @NotNull Continuation<? super Unit> continuation) {
        // sneakyThrow throws by itself, so this outer throw is never reached; it only lets emit
        // end without a return statement.
        throw sneakyThrow(error);
    }

    // Rethrows the stored failure without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable escape without a throws clause.
        throw (T) thrown;
    }
}
