/*
 * Applies affine transforms in place to a flat array of xyz positions. rotate, scale and translate
 * each build a matrix from identity and pass it to transform, which multiplies every xyz triple by
 * it and writes the result back.
 */
package render.support;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class VertexTransformer {
    public float[] vertices = null;
    public int[] indices = null;

    public VertexTransformer() {

    }

    public boolean rotate(Quaternion quaternion) {
        return transform(new Matrix4().idt().rotate(quaternion));
    }

    /**
     * Rotates by angles in degrees about x, y and z (pitch, yaw and roll).
     */
    public boolean rotate(Vector3 angles) {
        // libGDX takes yaw, pitch and roll, so angles.y turns about y, angles.x about x and
        // angles.z about z.
        return rotate(new Quaternion().setEulerAngles(angles.y, angles.x, angles.z));
    }

    public boolean scale(Vector3 scale) {
        return transform(new Matrix4().idt().scl(scale));
    }

    public boolean transform(Matrix4 transform) {
        // vertices must hold whole triples: 9 floats are three points, while 10 return false with
        // nothing changed.
        if (vertices.length % 3 != 0) {
            return false;
        }

        int i = 0;
        Vector3 point = new Vector3();

        while (i < vertices.length) {
            point.x = vertices[i];
            point.y = vertices[i + 1];
            point.z = vertices[i + 2];

            // The full 4x4 matrix is applied with w taken as 1, so translation takes effect.
            point.mul(transform);

            vertices[i] = point.x;
            vertices[i + 1] = point.y;
            vertices[i + 2] = point.z;

            i += 3;
        }

        return true;
    }

    public boolean translate(Vector3 translate) {
        return transform(new Matrix4().idt().translate(translate));
    }
}
