/*
 * Sorts elements 0 to size-1 stably with Arrays.sort; later elements keep their places.
 */
package app.sort;

import java.util.Arrays;
import java.util.Comparator;

public class JdkArraySorter<T> extends ArraySorter {

    public JdkArraySorter() { }

    @Override
    public void sort(Object[] source, int size, Comparator comparator) {
        Arrays.sort(source, 0, size, comparator);
    }

}
