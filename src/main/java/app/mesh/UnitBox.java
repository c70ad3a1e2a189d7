/*
 * Carries only the shared transform fields; its type 0 keeps it out of drawing.
 */
package app.mesh;

/**
 * Geometry of type 0, which no renderer draws and BoundingBox leaves alone.
 */
public class UnitBox extends GeometryData {
    public UnitBox() {
        super(0);
    }
}
