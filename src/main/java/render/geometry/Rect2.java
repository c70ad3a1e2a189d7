/*
 * Four public float edges, with no checks that left ≤ right or bottom ≤ top.
 */
package render.geometry;

/**
 * A rectangle by its edges.
 */
public class Rect2 {
    public float left;
    public float bottom;
    public float right;
    public float top;
}
