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

    public void release() {
        mesh.release();
    }

    // The same accessor under the names the widgets and loaders call it by.
    public Mesh getMesh() { return mesh; }
    public Mesh getData() { return mesh; }
    public Mesh getMeshData() { return mesh; }
    public void destroy() { release(); }
}
