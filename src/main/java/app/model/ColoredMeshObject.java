/*
 * Adds an RGB colour held in a Vector3, white (1, 1, 1) by default.
 */
package app.model;

import com.badlogic.gdx.math.Vector3;

/**
 * A mesh object drawn with a flat colour (v_FColor).
 */
public class ColoredMeshObject extends MeshObject {
    public Vector3 color = new Vector3(1f, 1f, 1f);

    public Vector3 getColor() {
        return color;
    }
}
