/*
 * Issues the same GLES 2.0 draw, bind and attribute calls as Gles2IndexedRenderer, but registers
 * an ArrayMesh for each buffer it creates and makes checkGlError callable from outside. Methods
 * that pass Java buffers read client-side memory, and methods that pass integer offsets read the
 * bound buffer objects, so the matching bind or unbind must come before each draw.
 */
package app.render2;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import app.config.CyririxEngine;
import app.mesh.Asset;
import app.geometry.Primitive;
import app.graphics.buffer.AttributeBuffer;
import app.mesh.ArrayMesh;
import app.mesh.Mesh;
import app.mesh.VertexComponent;

/**
 * Gles2Renderer - Direct array buffer rendering
 */
public class Gles2Renderer extends BaseRenderer {
    public Gles2Renderer(Context context, CyririxEngine env) {
        super(context, env);
    }

    @Override
    public Mesh createBuffer(String bufferTag) {
        // Ids come from the shared nextId counter, so a repeated tag still gets a separate mesh.
        Mesh buffer = new ArrayMesh(bufferTag);
        buffers.put(nextId, buffer);
        nextId ++;
        return buffer;
    }

    @Override
    public void drawModel(Asset item) {
        // The index count comes from the length of the mesh part's index buffer, and drawing
        // starts at its first index.
        int primitive = toGlPrimitive(item.getPrimitive());
        // The buffer argument is read as a client-side array only while no GL_ELEMENT_ARRAY_BUFFER
        // is bound; drawIndexedBuffer and unbindIndexBuffer leave that target at 0.
        GLES20.glDrawElements(primitive, item.getIndexBuffer().getShortBuffer().limit(), GLES20.GL_UNSIGNED_SHORT, item.getIndexBuffer().getShortBuffer());
    }

    @Override
    public void drawArrayBuffer(Mesh buffer) {
        // Buffer limit times 4, divided by the vertex size, gives the vertex count: 24 and 16 give
        // 6 vertices, two triangles, and any remainder is dropped.
        GLES20.glDrawArrays(
                GLES20.GL_TRIANGLES,
                0, // starting position
                buffer.getVertexBuilder().getBuffer().limit() * 4 / buffer.getAttributes().getVertexSize());
    }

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
        // Any code outside 1 to 5 becomes GL_TRIANGLES; for example, 3 yields GL_POINTS and 0
        // yields GL_TRIANGLES.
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
        // The mode is fixed to triangles, so each counted item is three indices: count 2 at offset
        // 10 draws 6 indices from byte 20 of the bound index buffer.
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES,
                range.count * 3, // number of indices
                GLES20.GL_UNSIGNED_SHORT,
                range.offset * 2); // byte offset (index offset * size of short)
    }

    @Override
    public void drawMesh(Asset model) {
        // Same client-side draw as drawModel, but with GL_TRIANGLES whatever the part's primitive
        // code.
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES,
                model.getIndexBuffer().getShortBuffer().limit(),
                GLES20.GL_UNSIGNED_SHORT,
                model.getIndexBuffer().getShortBuffer());
    }

    @Override
    public void drawIndexed(Mesh buffer) {
        // The zero is an offset into the index buffer that bindIndexBuffer bound.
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
        // Stride 0 means each vertex's components follow straight after the previous vertex's in
        // the float buffer.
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
        // Here the last argument is a byte offset: offset 12 with stride 32 reads each vertex's
        // component 12 bytes into its 32-byte record in the bound vertex buffer.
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
        // Undoes the enable done in setAttribPointer or setInstanceAttrib.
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

    public final void checkGlError(String op, int componentCount, int stride) {
        int error;
        // Drains the GL error queue one flag at a time, logging each flag with the op label,
        // component count and stride.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("rend", op + error + ": " + Integer.toString(componentCount) + " " + Integer.toString(stride));
        }
    }
}
