/*
 * Common base for data held in NIO buffers; subclasses supply kind, component count, float or
 * short storage, and release.
 */
package app.graphics.buffer;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class AttributeBuffer {

    public String tag;

    public String getTag() {
        return tag;
    }

    public abstract int getKind();

    public abstract FloatBuffer getFloatBuffer();

    public abstract ShortBuffer getShortBuffer();

    public abstract int getComponents();

    public abstract void release();

}
