/*
 * Plain data; all fields start at 0, and nothing here checks that offset and count fit the index
 * buffer.
 */
package app.geometry;

/**
 * A range of an index buffer: count triangles starting at index offset. type (0 triangles) and
 * baseVertex are what the loaders read from their files; the renderers draw triangles from 0.
 */
public class Primitive {
    public int count;
    public int offset;
    public int type;
    public int baseVertex;
}
