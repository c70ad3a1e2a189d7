/*
 * Keeps a registry of meshes for a renderer component and declares the GLES draw, bind and
 * attribute calls that concrete renderers supply. Subclasses build each mesh in createBuffer and
 * store it in buffers under the running nextId counter; createMesh, findBuffer and loadBuffer all
 * go through that call, so every mesh they return is registered. releaseBuffers and rebuildBuffers
 * then walk the same map.
 */
package app.render2;

import android.content.Context;

import java.util.HashMap;

import app.config.CyririxEngine;
import app.config.CyririxComponent;
import app.config.ObjectTag;
import app.graphics.buffer.AttributeBuffer;
import app.mesh.Asset;
import app.mesh.MeshPart;
import app.geometry.Primitive;
import app.mesh.Mesh;
import app.mesh.VertexComponent;

/**
 * BaseRenderer - Common base for the buffer based renderers
 */
public abstract class BaseRenderer extends CyririxComponent {
    /**
     * Keyed by ids from nextId, so a new entry never overwrites an old one; nothing in this class
     * removes entries.
     */
    public HashMap<Integer, Mesh> buffers = null;
    /**
     * Advanced by one after each createBuffer, so the first mesh gets key 0, the second 1, and so
     * on.
     */
    public Integer nextId = 0;

    public BaseRenderer(Context context, CyririxEngine env) {
        super(context, env);
        buffers = new HashMap<Integer, Mesh>();
    }

    @Override
    public void start() {}
    @Override
    public void stop() {}
    @Override
    public void applyTag(ObjectTag tag) {}

    /**
     * Wraps a freshly registered buffer in a new MeshPart; the MeshPart itself is not stored
     * anywhere.
     */
    public MeshPart createMesh(String identifier) {
        MeshPart model = new MeshPart();
        model.setMesh(createBuffer(identifier));
        return model;
    }

    public Mesh findBuffer(String buffTag, String resourceId) {
        Mesh buffer = createBuffer(buffTag);
        if (buffer == null) return null;

        return buffer;
    }

    /**
     * Resources.getIdentifier returns 0 when the app package has no drawable of that name, so an
     * unknown name yields null and creates no buffer.
     */
    public Mesh loadBuffer(String buffTag, String resId) {
        android.content.res.Resources res = context.getResources();
        String pkgName = context.getPackageName();
        // Convert string resource ID to integer resource ID
        int resourceId = res.getIdentifier(resId, "drawable", pkgName);
        if (resourceId != 0) {
            return findBuffer(buffTag, resId);
        }
        return null;
    }

    /**
     * Each mesh is released but stays in the map, so rebuildBuffers still visits it later.
     */
    public void releaseBuffers() {
        for (Mesh buffer : buffers.values()) {
            buffer.release();
        }
    }

    /**
     * Builds every built buffer again under new GL names, for a new GL context that has none of
     * the old ones.
     */
    public void rebuildBuffers() {
        for (Mesh buffer : buffers.values()) {
            if (buffer.isBuilt()) {
                buffer.uploaded = false;
                buffer.build();
            }
        }
    }

    // Abstract methods for renderer-specific implementation
    public abstract Mesh createBuffer(String bufferTag);
    public abstract void drawModel(Asset asset);
    public abstract void drawRange(Primitive range);
    public abstract void drawMesh(Asset model);
    public abstract void drawArrayBuffer(Mesh buffer);
    public abstract void drawIndexedBuffer(Mesh buffer);
    public abstract void drawIndexed(Mesh buffer);
    public abstract int toGlPrimitive(int primitive);
    public abstract void bindIndexBuffer(Mesh buffer);
    public abstract void bindVertexBuffer(Mesh buffer);
    public abstract void setAttribPointer(AttributeBuffer property, int location);
    public abstract void setInstanceAttrib(VertexComponent component,
                                                 int location,
                                                 int stride);
    public abstract void disableAttrib(int location);
    public abstract void unbindIndexBuffer();
    public abstract void unbindVertexBuffer();
}
