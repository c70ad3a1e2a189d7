/*
 * Orthographic camera. update builds a look-at view along -z with y up and multiplies an ortho
 * projection, centred on position, by that view. unproject inverts the combined matrix. Call
 * update after changing position or the viewport, because unproject reads the stored
 * viewProjection.
 */
package app.camera;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/**
 * Orthographic camera looking down -z from position. viewportWidth and viewportHeight are the
 * world size of the view; update() rebuilds viewProjection from them.
 */
public class Camera {
    public Vector3 position = new Vector3();
    public float viewportWidth;
    public float viewportHeight;
    public float far = 100f;
    public Matrix4 viewProjection = new Matrix4();

    public void update() {
        Matrix4 view = new Matrix4().setToLookAt(position, new Vector3(position).sub(0f, 0f, 1f), new Vector3(0f, 1f, 0f));
        // The ortho box is centred, so a viewport 100 wide spans -50..50 around position.x, with
        // depth from 0 to far.
        viewProjection.setToOrtho(-viewportWidth / 2f, viewportWidth / 2f, -viewportHeight / 2f, viewportHeight / 2f, 0f, far).mul(view);
    }

    /**
     * Turns a point given in viewport units (origin top-left, y down, z 0 near to 1 far) into
     * world coordinates, in place.
     */
    public Vector3 unproject(Vector3 point) {
        // Maps to normalized device coordinates. Example: with width 100, x 0 becomes -1 and x 100
        // becomes 1. y is flipped because screen y grows downward.
        point.set(2f * point.x / viewportWidth - 1f, 1f - 2f * point.y / viewportHeight, 2f * point.z - 1f);
        // Inverts a copy, so viewProjection itself is left untouched; prj also divides by w.
        return point.prj(new Matrix4(viewProjection).inv());
    }
}
