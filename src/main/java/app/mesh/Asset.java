/*
 * Type 1 geometry whose attribute buffers and optional index buffer are read through the getters;
 * indexBuffer stays null unless set.
 */
package app.mesh;

import java.util.ArrayList;

import app.graphics.buffer.AttributeBuffer;
import app.graphics.buffer.IndexBuffer;

/**
 * Type 1: geometry held in client-side attribute buffers, drawn with the given primitive code
 * (see BaseRenderer.toGlPrimitive).
 */
public class Asset extends GeometryData {
    public ArrayList<AttributeBuffer> buffers = new ArrayList<AttributeBuffer>();
    public IndexBuffer indexBuffer = null;
    /**
     * Passed through BaseRenderer.toGlPrimitive to get the GL draw mode; it defaults to 0.
     */
    public int primitive = 0;

    public Asset() {
        super(1);
    }

    public int getBufferCount() {
        return buffers.size();
    }

    public AttributeBuffer getBuffer(int index) {
        return buffers.get(index);
    }

    public IndexBuffer getIndexBuffer() {
        return indexBuffer;
    }

    public int getPrimitive() {
        return primitive;
    }
}
