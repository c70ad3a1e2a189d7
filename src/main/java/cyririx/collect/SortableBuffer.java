/*
 * Holds up to a fixed number of elements in items[0, size) and records in sorted whether that
 * prefix is in order. add, removeUnordered and setComparator clear the flag, and sort sets it,
 * using the pluggable sorter when a comparator is set and natural ordering otherwise. indexOf
 * reads the flag to choose between binary search, an ordered early-exit scan and an identity scan.
 */
package cyririx.collect;

import java.util.Arrays;
import java.util.Comparator;

import app.sort.ArraySorter;
import app.sort.JdkArraySorter;

public class SortableBuffer<T> {
    /**
     * Binary search is used only when more than this many elements are held; smaller buffers are
     * scanned.
     */
    public static final int BINARY_SEARCH_THRESHOLD = 16;

    public final T[] items;
    public int size;
    public Comparator<T> comparator;
    public boolean sorted;
    public ArraySorter<T> sorter;

    public SortableBuffer(int initialCapacity) {
        // The array length is fixed for the object's life, so capacity never grows.
        this.items = (T[])new Object[initialCapacity];
        size = 0;
        sorted = false;
        sorter = new JdkArraySorter<T>();
    }

    public SortableBuffer(int initialCapacity,Comparator<T> comparator) {
        this.items = (T[])new Object[initialCapacity];
        size = 0;
        this.comparator = comparator;
        sorted = false;
        sorter = new JdkArraySorter<T>();
    }

    public final void add(T value) {
        // Once size reaches capacity the value is dropped without error.
        if(size < items.length) {
            items[size] = value;
            sorted = false;
            size++;
        }
    }

    public void clear() {
    	int len = size;
        for(int i = 0; i < len; i++) {
            items[i] = null;
        }
        size = 0;
        sorted = false;
    }

    //take care when using this one if your list is not sorted.
    //if your object is in list, but list is not sorted you might donot get it.
    //as we make some shortcuts fro performance reasons
    public int indexOf(T o, boolean forceLinear) {
        final int len = size;
        int index = -1;
        boolean ordered = sorted;
        Comparator<T> comp = comparator;
        T[] elementData = items;
        // With no comparator, binary search relies on the elements' natural ordering.
        if(ordered && !forceLinear && len > BINARY_SEARCH_THRESHOLD) {
            final int idx = comp != null
                ? Arrays.binarySearch(elementData, 0, len, o, comp)
                : Arrays.binarySearch(elementData, 0, len, o);
            index = idx >= 0 ? idx : -1;
        }
        else {
            if(comp != null && !forceLinear) {
                for(int i = 0; i < len; i++) {
                    final int c = comp.compare(elementData[i], o);
                    if(c == 0) {
                        index = i;
                        break;
                    }
                    // When sorted, the first element greater than o ends the scan, since no match
                    // can follow; for [1, 3, 5] and o = 4 the scan stops at 5 and returns -1.
                    if(c > 0 && ordered) {
                        break;
                    }
                }
            }
            else {
                // With forceLinear or no comparator, matching is by reference identity, not
                // equals.
                for(int i = 0; i < len; i++) {
                    if(elementData[i] == o) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    public T get(int index) {
        // Out-of-range indexes return null instead of throwing.
        return index < size && index >=0 ? items[index] : null;
    }

    public final Object[] toArray() {
        // Returns the backing array itself, including the null slots past size.
        return items;
    }

    public int capacity() {
        return items.length;
    }

    public int size() {
        return size;
    }

    public void removeAt(int index) {
        // Shifts later elements one slot left and nulls the old last slot; for size 3, removeAt(0)
        // moves items[1] and items[2] to slots 0 and 1 and clears slot 2. Order is kept, so sorted
        // is left unchanged.
        if(index < size) {
            final int len = size;
            while(index < len) {
                int next = index + 1;
                items[index] = next < items.length && next < len? items[next] : null;
                index = next;
            }
            size--;
        }
    }

    public void remove(T o, boolean forceLinear) {
        final int idx = indexOf(o, forceLinear);
        if(idx != -1) {
            removeAt(idx);
        }
    }

    public T pop() {
        T v = null;
        // Removing from the end keeps the remaining order, so sorted stays valid.
        if(size > 0) {
            v = items[size - 1];
            items[size - 1] = null;
            size--;
        }
        return v;
    }

    public void set(int i,T v){
    	if(i < size)
    		this.items[i] = v;
       
    }
    
    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
        sorted = false;
    }

    public void setSorter(ArraySorter<T> sorter) {
        this.sorter = sorter;
    }

    public void sort(boolean force) {
        // Only the first size slots are ordered.
        if(!sorted || force) {
            if(comparator != null) {
                sorter.sort(items, size, comparator);
            }
            else {
                Arrays.sort(items, 0, size);
            }
            sorted = true;
        }
    }

    // swaps the element at index with the last element, then drops the last one
    public void removeUnordered(int index) {
        final int lastIndex = size - 1;
        // For [a, b, c] and index 0, c moves to slot 0 and slot 2 is cleared, giving [c, b]; order
        // is broken, hence sorted is cleared.
        if(size > 0 && index <= lastIndex) {
            final T elem = items[lastIndex];
            items[lastIndex] = items[index];
            items[index] = elem;
            items[lastIndex] = null;
            size--;
            sorted = false;
        }
    }
}
