/*
 * Holds float data in a direct, native-order buffer: copyFloats allocates and fills it,
 * loadWithThree also records three components per element, and release drops it. getShortBuffer is
 * always null here.
 */
package app.graphics.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BinormalBuffer extends AttributeBuffer {

    public FloatBuffer buffer;
    /**
     * Components per element; -1 until loadWithThree sets 3, and getComponents returns it as is.
     */
    public int count;

    public BinormalBuffer() {
        super();
        buffer = null;
        count = -1;
        tag = "B";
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
     * Replaces any earlier buffer with a new one sized exactly to data, e.g. 9 floats give 36
     * bytes and capacity 9; count is left unchanged.
     */
    public void copyFloats(float[] data) {
        ByteBuffer bytBuffer;
        bytBuffer = ByteBuffer.allocateDirect(data.length * Float.BYTES);
        bytBuffer.order(ByteOrder.nativeOrder());
        buffer = bytBuffer.asFloatBuffer();
        buffer.put(data);
        ((Buffer) buffer).position(0);
    }

    public void loadWithThree(float[] data) {
        count = 3;
        copyFloats(data);
    }

}
