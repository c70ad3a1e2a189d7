/*
 * Float data in a direct, native-order buffer with two, three or four components per element; each
 * loadWith method sets count, then copyFloats replaces the buffer.
 */
package app.graphics.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class VertexBuffer extends AttributeBuffer {

    public FloatBuffer buffer;
    /**
     * Components per element, returned by getComponents; -1 until a loadWith method runs.
     */
    public int count;

    public VertexBuffer() {
        super();
        buffer = null;
        count = -1;
        tag = "V";
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public void release() {
        if (buffer != null) {
            ((Buffer) buffer).clear();
            buffer = null;
        }
        tag = null;
    }

    public int getCount() {
        return count;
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

    @Override
    public int getComponents() {
        return getCount();
    }

    public int getCapacity() {
        return buffer.capacity();
    }

    /**
     * Used alone it keeps count from the last loadWith call, or -1.
     */
    public void copyFloats(float[] data) {
        ByteBuffer bytBuffer;
        bytBuffer = ByteBuffer.allocateDirect(data.length * Float.BYTES);
        bytBuffer.order(ByteOrder.nativeOrder());
        buffer = bytBuffer.asFloatBuffer();
        buffer.put(data);
        ((Buffer) buffer).position(0);
    }

    public void loadWithTwo(float[] data) {
        count = 2;
        copyFloats(data);
    }

    public void loadWithThree(float[] data) {
        count = 3;
        copyFloats(data);
    }

    /**
     * For 3 vertices of 4 floats, data holds 12 floats, count becomes 4 and capacity 12, so
     * elements = capacity / count = 3.
     */
    public void loadWithFour(float[] data) {
        count = 4;
        copyFloats(data);
    }

}
