/*
 * Shared transform fields of every geometry kind. type is set once by the subclass constructor and
 * decides which draw path applies.
 */
package app.mesh;

import com.badlogic.gdx.math.Matrix4;

/**
 * Base of the drawable geometries. Type codes: 1 Asset (attribute buffers), 2 MeshPart (one GPU
 * mesh), 3 batch Mesh (primitive groups over one GPU mesh), 4 MeshGroup (several parts). The
 * renderers send translation as u_Offset, params as u_TOffset, scale as u_Scale and
 * transform as u_LocalMatrix.
 */
public abstract class GeometryData {
    public int type;
    public float[] translation = new float[3];
    public float[] params = new float[2];
    /**
     * The defaults give no offset, unit scale and an identity matrix, so an untouched geometry
     * draws as loaded.
     */
    public float[] scale = { 1f, 1f, 1f };
    public Matrix4 transform = new Matrix4();

    public GeometryData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
