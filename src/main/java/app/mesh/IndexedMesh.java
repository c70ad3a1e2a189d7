/*
 * Marker subclass; all data and buffer handling live in Mesh.
 */
package app.mesh;

/**
 * The GPU mesh the renderer drawn with glDrawElements (Gles2IndexedRenderer) makes.
 */
public class IndexedMesh extends Mesh {
    public IndexedMesh(String tag) {
        super(tag);
    }
}
