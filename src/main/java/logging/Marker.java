/*
 * Declares a serializable named tag that can add, remove and iterate references to other markers
 * and test containment by marker or by name.
 */
package logging;

import java.io.Serializable;
import java.util.Iterator;

public interface Marker extends Serializable {

    String WILDCARD = "*";
    String PLUS = "+";

    String getName();

    void add(Marker reference);

    boolean hasChildren();

    boolean hasReferences();

    Iterator<Marker> iterator();

    boolean remove(Marker reference);

    boolean contains(Marker other);

    boolean contains(String name);

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

}
