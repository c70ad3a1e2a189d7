/*
 * Represents a progression of unsigned 64-bit values held in signed longs: first, an adjusted
 * last, and a non-zero step whose sign sets the direction. Emptiness is judged in unsigned order,
 * and equals and hashCode treat every empty progression as the same value. Both iteration and the
 * last-element adjustment go to Kotlin's unsigned runtime through the reflective unsigned()
 * helper, so that library must be present at runtime. Companion.create is a factory that ends in
 * the validating constructor.
 */
package app.progression;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import kotlin.ExperimentalUnsignedTypes;
import kotlin.SinceKotlin;
import kotlin.ULong;
import kotlin.UnsignedKt;
import kotlin.WasExperimental;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.markers.KMappedMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SinceKotlin(version = "1.5")
@WasExperimental(markerClass = ExperimentalUnsignedTypes.class)
public class LongProgression implements Iterable<ULong>, KMappedMarker {
    @NotNull
    public static final Companion Companion = new Companion(null);
    public final long first;
    /**
     * Holds the adjusted last element, which is not necessarily the bound passed to the
     * constructor.
     */
    public final long last;
    public final long step;

    // Overload taking a constructor marker, used by the companion factory.
    public LongProgression(long first, long last, long step, DefaultConstructorMarker marker) {
        // The marker is ignored; delegating here means the step checks and the last-element
        // adjustment still run.
        this(first, last, step);
    }

    /**
     * Any two empty progressions are equal whatever their fields, e.g. 5..1 step 1 and 9..2 step
     * 3; otherwise all three fields must match.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (other instanceof LongProgression) {
            if (isEmpty() && ((LongProgression) other).isEmpty()) {
                return true;
            }
            LongProgression longProgression = (LongProgression) other;
            return this.first == longProgression.first && this.last == longProgression.last && this.step == longProgression.step;
        }
        return false;
    }

    public final long getFirst() {
        return this.first;
    }

    public final long getLast() {
        return this.last;
    }

    /**
     * Returns -1 for every empty progression to agree with equals; otherwise it folds each long to
     * an int by xoring its halves and combines them as (first*31 + last)*31 + step.
     */
    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        long first = this.first;
        int hash = (int) (first ^ (first >>> 32)) * 31;
        long last = this.last;
        hash = (hash + (int) (last ^ (last >>> 32))) * 31;
        long step = this.step;
        return (int) (step ^ (step >>> 32)) + hash;
    }

    public final long getStep() {
        return this.step;
    }

    /**
     * Unsigned order makes -1L the largest value, so first -1, last 0, step 1 is empty even though
     * signed order would call it non-empty; an ascending progression is empty when first exceeds
     * last, a descending one when first is below last.
     */
    public boolean isEmpty() {
        return this.step > 0 ? Long.compareUnsigned(this.first, this.last) > 0 : Long.compareUnsigned(this.first, this.last) < 0;
    }

    @Override
    @NotNull
    public final Iterator<ULong> iterator() {
        // Builds a new library iterator on each call from first, the adjusted last and step.
        return (Iterator<ULong>) unsigned("kotlin.ranges.ULongProgressionIterator", null, this.first, this.last, this.step);
    }

    @Override
    @NotNull
    public String toString() {
        StringBuilder sb;
        long step;
        // A negative step prints as downTo with its magnitude, so step -2 prints as step 2; the
        // negation cannot overflow because the constructor rejects Long.MIN_VALUE.
        if (this.step > 0) {
            sb = new StringBuilder();
            // Bounds print as unsigned, so -1L shows as 18446744073709551615.
            sb.append(UnsignedKt.ulongToString(this.first));
            sb.append("..");
            sb.append(UnsignedKt.ulongToString(this.last));
            sb.append(" step ");
            step = this.step;
        } else {
            sb = new StringBuilder();
            sb.append(UnsignedKt.ulongToString(this.first));
            sb.append(" downTo ");
            sb.append(UnsignedKt.ulongToString(this.last));
            sb.append(" step ");
            step = -this.step;
        }
        sb.append(step);
        return sb.toString();
    }

    public LongProgression(long first, long last, long step) {
        // Both checks run before any field is set, so a bad step throws without building an
        // object.
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Long.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = first;
        // The library replaces last with the final element reachable from first by step; for 1..10
        // step 4 the elements are 1, 5 and 9, so last becomes 9.
        this.last = (Long) unsigned("kotlin.internal.UProgressionUtilKt", "getProgressionLastElement-7ftBX0g", first, last, step);
        this.step = step;
    }

    // The library's unsigned helpers have JVM names with '-' that Java cannot spell, and its
    // iterator class is package-private, so they are reached by name: a null member is the
    // iterator's constructor.
    private static Object unsigned(String type, String member, long first, long last, long step) {
        try {
            Class<?> owner = Class.forName(type);
            if (member == null) {
                // The iterator constructor takes the three longs and a trailing marker, which is
                // passed as null.
                Constructor<?> constructor = owner.getDeclaredConstructor(long.class, long.class, long.class, DefaultConstructorMarker.class);
                constructor.setAccessible(true);
                return constructor.newInstance(first, last, step, null);
            }
            // The helper is static, so it is invoked with a null receiver and the three longs
            // boxed.
            return owner.getMethod(member, long.class, long.class, long.class).invoke(null, first, last, step);
        } catch (InvocationTargetException e) {
            // Unwraps the target's own exception so callers see it and not a reflection wrapper;
            // an Error is rethrown as it is.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (RuntimeException) e.getCause();
        } catch (ReflectiveOperationException e) {
            // A missing class, a missing member or blocked access ends up here and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final LongProgression create(long first, long last, long step) {
            // Goes through the marker overload, so validation and the last-element adjustment
            // apply just as with direct construction.
            return new LongProgression(first, last, step, null);
        }
    }
}
