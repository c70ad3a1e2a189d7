/*
 * Three public floats with no behaviour; callers pick the meaning.
 */
package render.geometry;

/**
 * A point or a colour: x, y, z.
 */
public class Point3 {
    public float x;
    public float y;
    public float z;
}
