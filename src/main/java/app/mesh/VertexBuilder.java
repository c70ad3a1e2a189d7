/*
 * Direct float buffer wrapper; Mesh.build reads it up to its limit.
 */
package app.mesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Fills a direct float buffer with vertex data: allocate, put each value, then finish.
 */
public class VertexBuilder {
    public FloatBuffer buffer = null;

    /**
     * Makes room for the given number of bytes.
     */
    public void allocate(int bytes) {
        // Takes a size in bytes, not floats: 1200 bytes hold 300 floats. Native byte order is what
        // GL expects on upload.
        buffer = ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void put(float value) {
        buffer.put(value);
    }

    /**
     * Ends writing: the buffer is read from the start up to the last value put.
     */
    public void finish() {
        // flip sets the limit to the write position and rewinds, so limit() then counts the floats
        // written.
        buffer.flip();
    }

    public FloatBuffer getBuffer() {
        return buffer;
    }
}
