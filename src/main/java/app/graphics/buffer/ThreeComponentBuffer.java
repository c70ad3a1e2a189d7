/*
 * Holds float data in a direct, native-order buffer and always reports three components and kind
 * 1, with no count field; copyFloats replaces the buffer and release drops it.
 */
package app.graphics.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ThreeComponentBuffer extends AttributeBuffer {

    public FloatBuffer buffer;

    public ThreeComponentBuffer() {
        super();
        buffer = null;
        tag = "3";
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public int getComponents() {
        return 3;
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

    /**
     * Throws NullPointerException before the first copyFloats or after release; for 9 floats it
     * returns 9, that is, three elements.
     */
    public int getCapacity() {
        return buffer.capacity();
    }

    public void copyFloats(float[] data) {
        ByteBuffer bytBuffer;
        bytBuffer = ByteBuffer.allocateDirect(data.length * Float.BYTES);
        // Native order lays the bytes out the way native code on this machine reads floats.
        bytBuffer.order(ByteOrder.nativeOrder());
        buffer = bytBuffer.asFloatBuffer();
        buffer.put(data);
        ((Buffer) buffer).position(0);
    }

}
