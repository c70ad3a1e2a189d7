package app.progression;

import java.util.Iterator;

import t9.g1_2;
import t9.h2_2;
import t9.w2_2;

@g1_2(version = "1.5")
@w2_2(markerClass = t9.t_2.class)
public class LongProgression implements Iterable<h2_2>, ta.a_2 {
    @uf.l_2
    public static final Companion Companion = new Companion(null);
    public final long first;
    public final long last;
    public final long step;

    // Overload taking a constructor marker, used by the companion factory.
    public LongProgression(long first, long last, long step, sa.w_2 marker) {
        this(first, last, step);
    }

    @Override
    public boolean equals(@uf.m_2 Object other) {
        if (other instanceof LongProgression) {
            // Every empty progression equals every other empty one, whatever its bounds; hashCode
            // returns -1 for all of them so the two stay consistent.
            if (isEmpty() && ((LongProgression) other).isEmpty()) {
                return true;
            }
            long first = this.first;
            LongProgression longProgression = (LongProgression) other;
            return first == longProgression.first && this.last == longProgression.last && this.step == longProgression.step;
        }
        return false;
    }

    public final long getFirst() {
        return this.first;
    }

    public final long getLast() {
        return this.last;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        long first = this.first;
        // Folds each long into an int and combines first, last and step with the usual factor of
        // 31.
        int hash = (int) h2_2.h(first ^ h2_2.h(first >>> 32)) * 31;
        long last = this.last;
        hash = (hash + (int) h2_2.h(last ^ h2_2.h(last >>> 32))) * 31;
        long step = this.step;
        return (int) (step ^ (step >>> 32)) + hash;
    }

    public final long getStep() {
        return this.step;
    }

    public boolean isEmpty() {
        // Bounds are compared as unsigned values, so a positive step is empty when first is above
        // last, and a negative step is empty when first is below last.
        return this.step > 0 ? Long.compareUnsigned(this.first, this.last) > 0 : Long.compareUnsigned(this.first, this.last) < 0;
    }

    @Override
    @uf.l_2
    public final Iterator<h2_2> iterator() {
        return new LongProgressionIterator(this.first, this.last, this.step, null);
    }

    @Override
    @uf.l_2
    public String toString() {
        StringBuilder sb;
        long step;
        if (this.step > 0) {
            sb = new StringBuilder();
            sb.append((Object) h2_2.g0(this.first));
            sb.append("..");
            sb.append((Object) h2_2.g0(this.last));
            sb.append(" step ");
            step = this.step;
        } else {
            sb = new StringBuilder();
            sb.append((Object) h2_2.g0(this.first));
            sb.append(" downTo ");
            sb.append((Object) h2_2.g0(this.last));
            sb.append(" step ");
            // The step is printed as a magnitude, so a step of -2 prints as "step 2" after
            // "downTo".
            step = -this.step;
        }
        sb.append(step);
        return sb.toString();
    }

    public LongProgression(long first, long last, long step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Rejected because toString negates the step, and negating Long.MIN_VALUE overflows back
        // to itself.
        if (step == Long.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = first;
        this.last = ia.r_2.c(first, last, step);
        this.step = step;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(sa.w_2 marker) {
            this();
        }

        @uf.l_2
        public final LongProgression create(long first, long last, long step) {
            return new LongProgression(first, last, step, null);
        }
    }
}
