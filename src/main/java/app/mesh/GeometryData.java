package app.mesh;

import com.badlogic.gdx.math.Matrix4;

/**
 * Base of the drawable geometries. Type codes: 1 Asset (attribute buffers), 2 MeshPart (one GPU
 * mesh), 3 batch Mesh (primitive groups over one GPU mesh), 4 MeshGroup (several parts). The
 * renderers send offset as u_Offset, textureOffset as u_TOffset, scale as u_Scale and
 * localMatrix as u_LocalMatrix.
 */
public abstract class GeometryData {
    public int type;
    public float[] offset = new float[3];
    public float[] textureOffset = new float[2];
    public float[] scale = { 1f, 1f, 1f };
    public Matrix4 localMatrix = new Matrix4();

    public GeometryData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    // The same arrays and matrix under the names the widgets use.
    public float[] translation = offset;
    public float[] params = textureOffset;
    public Matrix4 transform = localMatrix;
}
