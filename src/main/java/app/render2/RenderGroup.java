/*
 * Base for a group of render passes: it holds the passes in children and tracks its lifecycle
 * through initialized and disposed, which init and dispose set while returning true. Subclasses
 * implement renderChildren to draw the group.
 */
package app.render2;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.config.CyririxEngine;
import app.render.RenderGroupNode;

/**
 * RenderGroup - Abstract class that represents a grouping of render passes
 */
public abstract class RenderGroup {
    public boolean initialized;
    public boolean disposed;

    public List<RenderPass> children = null;

    public RenderGroup() {
        initialized = false;
        disposed = false;
        children = new ArrayList<RenderPass>();
    }

    public boolean init(CyririxEngine env) {
        initialized = true;
        return true;
    }

    public abstract boolean renderChildren(GL10 gpu, CyririxEngine env, RenderGroupNode parent);

    public boolean isInitialized() { return initialized; }

    public boolean isDisposed() { return disposed; }

    public boolean dispose(CyririxEngine env) {
        disposed = true;
        return true;
    }
}
