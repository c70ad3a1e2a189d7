/*
 * Float data in a direct, native-order buffer with two or three components per element; the two
 * loaders build a new buffer and set count, and appendFloats writes into the existing one.
 */
package app.graphics.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureBuffer extends AttributeBuffer {

    public FloatBuffer buffer;
    public int count;

    public TextureBuffer() {
        super();
        buffer = null;
        tag = "T";
        // Starts at 2, so getComponents reports 2 even before any load.
        count = 2;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public int getComponents() {
        return count;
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

    /**
     * Sizes the buffer exactly to data, e.g. 8 floats at 2 components give 32 bytes and four
     * elements, then rewinds to position 0.
     */
    public void loadWithTwo(float[] data) {
        ByteBuffer bytBuffer;
        bytBuffer = ByteBuffer.allocateDirect(data.length * Float.BYTES);
        bytBuffer.order(ByteOrder.nativeOrder());
        buffer = bytBuffer.asFloatBuffer();
        buffer.put(data);
        ((Buffer) buffer).position(0);
        count = 2;
    }

    public void loadWithThree(float[] data) {
        ByteBuffer bytBuffer;
        bytBuffer = ByteBuffer.allocateDirect(data.length * Float.BYTES);
        bytBuffer.order(ByteOrder.nativeOrder());
        buffer = bytBuffer.asFloatBuffer();
        buffer.put(data);
        ((Buffer) buffer).position(0);
        count = 3;
    }

    /**
     * Needs a loaded buffer; since every load and append leaves position 0, these floats overwrite
     * from index 0, and more floats than the capacity throw BufferOverflowException.
     */
    public void appendFloats(float[] floats) {
        buffer.put(floats);
        ((Buffer) buffer).position(0);
    }

}
