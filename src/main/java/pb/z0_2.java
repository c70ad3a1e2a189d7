package pb;

import t9.s2_2;

/**
 * Collector that fails on every value by rethrowing the stored error.
 */
public final class z0_2 implements j_2<Object> {
    @qa.e_2
    @uf.l_2
    public final Throwable a;

    public z0_2(@uf.l_2 Throwable error) {
        this.a = error;
    }

    @Override
    @uf.m_2
    public Object e(@uf.m_2 Object value, @uf.l_2 ca.d_2<? super s2_2> continuation) {
        throw sneakyThrow(a);
    }

    // Rethrows the stored failure without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable escape without a throws clause.
        throw (T) thrown;
    }
}
