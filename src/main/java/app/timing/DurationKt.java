package app.timing;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import kb.b2_2;
import kb.d1_2;
import kb.s0_2;
import kb.v3_2;

import flow.i_2;
import flow.k_2;

import ra.p_2;

import t9.s2_2;

import uf.l_2;
import uf.m_2;

/**
 * Adapts java.time.Duration to the millisecond longs taken by the calls below; every method
 * converts through toMillisSaturated first.
 */
public final class DurationKt {

    /**
     * Converts to whole milliseconds: non-positive durations give 0, positive ones up to one
     * millisecond give 1, and durations too large for a long saturate at Long.MAX_VALUE.
     */
    public static final long toMillisSaturated(Duration duration) {
        if (duration.compareTo(Duration.ZERO) <= 0) {
            return 0L;
        }

        // Rounds tiny positive durations up, so 500 microseconds becomes 1 ms instead of
        // truncating to 0.
        if (duration.compareTo(ChronoUnit.MILLIS.getDuration()) <= 0) {
            return 1L;
        }

        // Long.MAX_VALUE ms is 9223372036854775 s plus 807 ms. At or past that, Duration.toMillis
        // would throw ArithmeticException, so the result saturates instead.
        return (duration.getSeconds() >= 9223372036854775L
                && (duration.getSeconds() != 9223372036854775L || duration.getNano() >= 807_000_000))
                ? Long.MAX_VALUE : duration.toMillis();
    }

    @b2_2
    @l_2
    public static final <T> i_2<T> debounce(@l_2 i_2<? extends T> flow, @l_2 Duration duration) {
        return k_2.a0(flow, toMillisSaturated(duration));
    }

    @m_2
    public static final Object delayFor(@l_2 Duration duration, @l_2 ca.d_2<? super s2_2> continuation) {
        Object result = d1_2.b(toMillisSaturated(duration), continuation);
        // Returns the ea.d_2.h() value unchanged when d1_2.b yields it; any other result is
        // replaced by s2_2.a.
        return result == ea.d_2.h() ? result : s2_2.a;
    }

    public static final <R> void produceFor(@l_2 vb.c_2<? super R> sendChannel, @l_2 Duration duration, @l_2 ra.l_2<? super ca.d_2<? super R>, ? extends Object> function1) {
        vb.b_2.a(sendChannel, toMillisSaturated(duration), function1);
    }

    @b2_2
    @l_2
    public static final <T> i_2<T> sample(@l_2 i_2<? extends T> flow, @l_2 Duration duration) {
        return k_2.B1(flow, toMillisSaturated(duration));
    }

    @m_2
    public static final <T> Object withTimeout(@l_2 Duration duration, @l_2 p_2<? super s0_2, ? super ca.d_2<? super T>, ? extends Object> function2, @l_2 ca.d_2<? super T> continuation) {
        return v3_2.c(toMillisSaturated(duration), function2, continuation);
    }

    @m_2
    public static final <T> Object withTimeoutOrNull(@l_2 Duration duration, @l_2 p_2<? super s0_2, ? super ca.d_2<? super T>, ? extends Object> function2, @l_2 ca.d_2<? super T> continuation) {
        return v3_2.e(toMillisSaturated(duration), function2, continuation);
    }
}
