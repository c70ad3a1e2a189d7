/*
 * Adds nothing to Mesh; the subclass only marks which renderer uses it.
 */
package app.mesh;

/**
 * The GPU mesh the renderer drawn with glDrawArrays (Gles2Renderer) makes.
 */
public class ArrayMesh extends Mesh {
    public ArrayMesh(String tag) {
        super(tag);
    }
}
