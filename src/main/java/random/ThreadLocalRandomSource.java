/*
 * A Kotlin Random backed by ThreadLocalRandom. Every call fetches ThreadLocalRandom.current(), so
 * each calling thread draws from its own generator and the instance holds no state. Upper bounds
 * are exclusive and lower bounds inclusive; ThreadLocalRandom throws IllegalArgumentException when
 * from is not below until or a single bound is not positive.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;

import androidx.annotation.NonNull;

import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom {
    @Override
    @NonNull
    public Random getImpl() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }

    @Override
    public double nextDouble(double until) {
        return ThreadLocalRandom.current().nextDouble(until);
    }

    @Override
    public int nextInt(int from, int until) {
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public long nextLong(long until) {
        return ThreadLocalRandom.current().nextLong(until);
    }

    @Override
    public long nextLong(long from, long until) {
        return ThreadLocalRandom.current().nextLong(from, until);
    }
}
