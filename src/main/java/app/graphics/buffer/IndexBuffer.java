/*
 * Holds short data in a direct, native-order buffer; among the shown subclasses it alone has kind
 * 0, a null float buffer and one component per entry.
 */
package app.graphics.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class IndexBuffer extends AttributeBuffer {

    public ShortBuffer buffer;
    /**
     * Number of shorts copied; -1 before the first copyShorts.
     */
    public int count;

    public IndexBuffer() {
        super();
        buffer = null;
        count = -1;
        tag = "I";
    }

    @Override
    public int getKind() {
        return 0;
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

    public ShortBuffer getBuffer() {
        return buffer;
    }

    @Override
    public FloatBuffer getFloatBuffer() {
        return null;
    }

    @Override
    public ShortBuffer getShortBuffer() {
        return getBuffer();
    }

    @Override
    public int getComponents() {
        return 1;
    }

    /**
     * Allocates two bytes per short, e.g. 36 shorts give 72 bytes, rewinds so reads start at the
     * first entry, and then records the length in count.
     */
    public void copyShorts(short[] data) {
        ByteBuffer bytBuffer;
        bytBuffer = ByteBuffer.allocateDirect(data.length * Short.BYTES);
        bytBuffer.order(ByteOrder.nativeOrder());
        buffer = bytBuffer.asShortBuffer();
        buffer.put(data);
        ((Buffer) buffer).position(0);
        count = data.length;
    }

}
