/*
 * Float data in a direct, native-order buffer with a fixed count of four components, plus a
 * separate four-float values array edited by setColor.
 */
package app.graphics.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ColorBuffer extends AttributeBuffer {

    public FloatBuffer buffer;
    /**
     * Starts as 1, 1, 1, 1; setColor writes here only, so the buffer contents are not affected.
     */
    public float[] values;

    public ColorBuffer() {
        super();
        buffer = null;
        tag = "C";
        values = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public int getComponents() {
        // Always 4, whatever length copyFloats was given.
        return 4;
    }

    @Override
    public void release() {
        if (buffer != null) {
            ((Buffer) buffer).clear();
            buffer = null;
        }
        tag = null;
    }

    public FloatBuffer getBuffer() {
        return buffer;
    }

    @Override
    public FloatBuffer getFloatBuffer() {
        return getBuffer();
    }

    @Override
    public ShortBuffer getShortBuffer() {
        return null;
    }

    public int getCapacity() {
        return buffer.capacity();
    }

    public void setColor(float r, float g, float b, float alpha) {
        values[0] = r;
        values[1] = g;
        values[2] = b;
        values[3] = alpha;
    }

    /**
     * Allocates data.length * 4 bytes in native order, so 8 floats (two four-float entries) give
     * 32 bytes, then rewinds to position 0 for readers.
     */
    public void copyFloats(float[] data) {
        ByteBuffer bytBuffer;
        bytBuffer = ByteBuffer.allocateDirect(data.length * Float.BYTES);
        bytBuffer.order(ByteOrder.nativeOrder());
        buffer = bytBuffer.asFloatBuffer();
        buffer.put(data);
        ((Buffer) buffer).position(0);
    }

}
