/*
 * Keeps float data in a direct buffer in native byte order; loadWithThree sets three components
 * per element before copyFloats fills it, and release clears and drops the buffer and the tag.
 */
package app.graphics.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class NormalBuffer extends AttributeBuffer {

    public FloatBuffer buffer;
    /**
     * Read by getComponents; stays -1 if data is loaded only through copyFloats.
     */
    public int count;

    public NormalBuffer() {
        super();
        buffer = null;
        count = -1;
        tag = "N";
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

    /**
     * Needs a loaded buffer, else this throws NullPointerException; the capacity equals the float
     * count, so 12 floats at 3 components hold 4 elements.
     */
    public int getCapacity() {
        return buffer.capacity();
    }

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
