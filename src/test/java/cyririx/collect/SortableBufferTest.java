/*
 * Traces removeUnordered on a buffer of capacity 4 that holds a, b and c.
 */
package cyririx.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Removing without keeping the order moves the last item into the freed place, and removing the
 * last item drops it.
 */
public class SortableBufferTest {

    @Test
    public void removeUnorderedTakesTheItemOut() {
        SortableBuffer<String> buffer = new SortableBuffer<String>(4);
        buffer.add("a");
        buffer.add("b");
        buffer.add("c");

        // Removing index 0 moves "c", the last item, into the freed slot, leaving [c, b].
        buffer.removeUnordered(0);
        assertEquals(2, buffer.size());
        assertEquals("c", buffer.get(0));
        assertEquals("b", buffer.get(1));

        // Index 1 is now the last item, so it is simply dropped and its slot in the toArray result
        // reads null.
        buffer.removeUnordered(1);
        assertEquals(1, buffer.size());
        assertEquals("c", buffer.get(0));
        assertNull(buffer.toArray()[1]);
    }
}
