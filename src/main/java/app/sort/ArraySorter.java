/*
 * Declares a single abstract sort over an array, a size and a comparator.
 */
package app.sort;

import java.util.Comparator;

public abstract class ArraySorter<Type> {

    public abstract void sort(Type[] source, int size, Comparator<Type> comparator);

}
