/*
 * Type 2 geometry wrapping a single GPU mesh.
 */
package app.mesh;

/**
 * Type 2: one GPU mesh drawn whole.
 */
public class MeshPart extends GeometryData {
    public Mesh mesh = null;

    public MeshPart() {
        super(2);
    }

    public void setMesh(Mesh mesh) {
        this.mesh = mesh;
    }

    public Mesh getGeometry() {
        return mesh;
    }

    /**
     * Frees the GPU buffers; mesh must have been set, or this throws NullPointerException.
     */
    public void release() {
        mesh.release();
    }
}
