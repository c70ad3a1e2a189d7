/*
 * Holds CPU-side vertex and index data until build uploads them. build generates two GL buffer
 * names once and re-uploads the data on every call; release frees the names but keeps the data.
 * Both calls need the thread that holds the current GL context. The vertex buffer must be finished
 * (flipped) before build, because its limit gives the upload size.
 */
package app.mesh;

import android.opengl.GLES20;

import java.nio.ShortBuffer;

/**
 * A GPU mesh: interleaved vertices (laid out by getAttributes, written through getVertexBuilder) and
 * 16-bit indices, copied into a vertex and an index buffer object by build().
 */
public abstract class Mesh {
    public String tag;
    /**
     * layout and vertexBuilder start empty and must be filled before build.
     */
    public VertexAttributes layout = new VertexAttributes();
    public VertexBuilder vertexBuilder = new VertexBuilder();
    /**
     * Null means the mesh has no indices; build then uploads nothing to the index buffer object.
     */
    public ShortBuffer indexBuffer = null;
    public int vertexBufferId = 0;
    public int indexBufferId = 0;
    public boolean uploaded = false;

    public Mesh(String tag) {
        this.tag = tag;
    }

    public VertexAttributes getAttributes() {
        return layout;
    }

    public VertexBuilder getVertexBuilder() {
        return vertexBuilder;
    }

    public int getVertexBufferId() {
        return vertexBufferId;
    }

    public int getIndexBufferId() {
        return indexBufferId;
    }

    public boolean isBuilt() {
        return uploaded;
    }

    /**
     * Creates the buffer objects on the first call and copies the finished vertex data and the
     * indices (when set) into them.
     */
    public void build() {
        // ids is read only when names are generated; later builds reuse the stored names.
        int[] ids = new int[2];
        if (!uploaded) {
            GLES20.glGenBuffers(2, ids, 0);
            vertexBufferId = ids[0];
            indexBufferId = ids[1];
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        // limit counts floats, so multiplying by 4 gives bytes: 300 floats upload 1200 bytes.
        // Unbinding afterwards keeps later GL calls off this buffer.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuilder.buffer.limit() * 4, vertexBuilder.buffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        if (indexBuffer != null) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            // limit counts shorts, so multiplying by 2 gives bytes: 600 indices upload 1200 bytes.
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.limit() * 2, indexBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        }
        uploaded = true;
    }

    /**
     * Deletes the buffer objects; the vertex and index data stay, so build() can run again.
     */
    public void release() {
        if (uploaded) {
            // Deletes both names even when no index data was uploaded, since both were generated
            // together.
            GLES20.glDeleteBuffers(2, new int[] { vertexBufferId, indexBufferId }, 0);
            uploaded = false;
        }
    }
}
