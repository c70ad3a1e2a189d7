/*
 * Implements the renderer calls with GLES 2.0 and registers an IndexedMesh for each buffer it
 * creates. A draw runs as bind, attribute setup, draw call, then disable and unbind. drawModel,
 * drawMesh and setAttribPointer pass Java buffers, which GL reads as client-side memory only while
 * no buffer object is bound to that target. drawIndexed, drawRange and setInstanceAttrib pass
 * offsets into the bound buffer objects, so the bind calls must come first.
 */
package app.render2;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import app.config.CyririxEngine;
import app.mesh.Asset;
import app.geometry.Primitive;
import app.graphics.buffer.AttributeBuffer;
import app.mesh.IndexedMesh;
import app.mesh.Mesh;
import app.mesh.VertexComponent;

/**
 * Gles2IndexedRenderer - Indexed drawing
 */
public class Gles2IndexedRenderer extends BaseRenderer  {
    public Gles2IndexedRenderer(Context context, CyririxEngine env) {
        super(context, env);
    }

    @Override
    public Mesh createBuffer(String bufferTag) {
        // A tag that was used before still gets a new mesh under a new key.
        Mesh buffer = new IndexedMesh(bufferTag);
        buffers.put(nextId, buffer);
        nextId ++;
        return buffer;
    }

    @Override
    public void drawModel(Asset item) {
        // Unknown primitive codes draw as triangles through toGlPrimitive; the whole index array,
        // from position 0 up to its limit, is drawn.
        int primitive = toGlPrimitive(item.getPrimitive());
        GLES20.glDrawElements(primitive, item.getIndexBuffer().getShortBuffer().limit(), GLES20.GL_UNSIGNED_SHORT, item.getIndexBuffer().getShortBuffer());
    }

    @Override
    public void drawArrayBuffer(Mesh buffer) {
        // The vertex count is limit times 4 divided by vertex size, rounded down: a limit of 36
        // and a vertex size of 12 draw 36*4/12 = 12 vertices as triangles.
        GLES20.glDrawArrays(
                GLES20.GL_TRIANGLES,
                0, // starting position
                buffer.getVertexBuilder().getBuffer().limit() * 4 / buffer.getAttributes().getVertexSize());
    }

    /**
     * Leaves the element array target at 0, so later client-side index draws read their own
     * arrays.
     */
    @Override
    public void drawIndexedBuffer(Mesh buffer) {
        // First, bind the index buffer
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffer.getIndexBufferId());

        // Draw using the indexed approach
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES,
                buffer.indexBuffer.limit(),
                GLES20.GL_UNSIGNED_SHORT,
                0);

        // Unbind the index buffer
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    @Override
    public int toGlPrimitive(int primitive) {
        // Codes 1 to 5 map to strip, fan, points, lines and line strip; every other value,
        // including 0 and negatives, becomes GL_TRIANGLES, so 5 gives GL_LINE_STRIP and 9 gives
        // GL_TRIANGLES.
        switch (primitive) {
            default:
                primitive = GLES20.GL_TRIANGLES;
                break;
            case 2:
                primitive = GLES20.GL_TRIANGLE_FAN;
                break;
            case 1:
                primitive = GLES20.GL_TRIANGLE_STRIP;
                break;
            case 4:
                primitive = GLES20.GL_LINES;
                break;
            case 5:
                primitive = GLES20.GL_LINE_STRIP;
                break;
            case 3:
                primitive = GLES20.GL_POINTS;
                break;
        }
        return primitive;
    }

    @Override
    public void drawRange(Primitive range) {
        // count is read as triangles: count 4 at offset 6 draws 12 indices, starting 12 bytes into
        // the bound index buffer.
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES,
                range.count * 3, // number of indices
                GLES20.GL_UNSIGNED_SHORT,
                range.offset * 2); // byte offset (index offset * size of short)
    }

    @Override
    public void drawMesh(Asset model) {
        // Always draws triangles, whereas drawModel uses the part's primitive code.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES,
                model.getIndexBuffer().getShortBuffer().limit(),
                GLES20.GL_UNSIGNED_SHORT,
                model.getIndexBuffer().getShortBuffer()
        );

    }

    @Override
    public void drawIndexed(Mesh buffer) {
        // Reads from byte 0 of whatever index buffer is bound, so bindIndexBuffer must run first.
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES,
                buffer.indexBuffer.limit(),
                GLES20.GL_UNSIGNED_SHORT,
                0); // byte offset
    }

    @Override
    public void bindIndexBuffer(Mesh buffer) {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffer.getIndexBufferId());
    }

    @Override
    public void bindVertexBuffer(Mesh buffer) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer.getVertexBufferId());
    }

    @Override
    public void setAttribPointer(AttributeBuffer property, int location) {
        // a buffer the shader has no attribute for (location -1) is left unbound
        if (location == -1)
            return;
        GLES20.glEnableVertexAttribArray(location);
        // Stride 0 tells GL the floats are tightly packed, one group of getComponents() values per
        // vertex.
        GLES20.glVertexAttribPointer(
                location,
                property.getComponents(),
                GLES20.GL_FLOAT,
                false,
                0,
                property.getFloatBuffer());
    }

    @Override
    public void setInstanceAttrib(VertexComponent component,
                                        int location,
                                        int stride) {
        GLES20.glEnableVertexAttribArray(location);
        // Stride and offset are byte values within the bound vertex buffer, so bindVertexBuffer
        // must run first.
        GLES20.glVertexAttribPointer(
                location,
                component.size,
                GLES20.GL_FLOAT,
                false,
                stride,
                component.offset);
    }

    @Override
    public void disableAttrib(int location) {
        GLES20.glDisableVertexAttribArray(location);
    }

    @Override
    public void unbindIndexBuffer() {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    @Override
    public void unbindVertexBuffer() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private void checkGlError(String op, int componentCount, int stride) {
        int error;
        // glGetError reports one flag per call, so the loop keeps reading until every pending
        // error is logged.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("rend", op + error + ": " + Integer.toString(componentCount) + " " + Integer.toString(stride));
        }
    }
}
