/*
 * The list starts empty, and materialIndex defaults to 0, the first page of the page list.
 */
package app.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Index ranges drawn with one page: materialIndex picks the page in the object's page list.
 */
public class PrimitiveGroup {
    public List<Primitive> primitives = new ArrayList<Primitive>();
    public int materialIndex;
}
