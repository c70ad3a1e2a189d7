package app.render2;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.config.Engine;
import app.scene.Animation;

/**
 * RenderGroup - Abstract class that represents a grouping of render passes
 */
public abstract class RenderGroup {
    /**
     * initialized and disposed only ever become true, through init() and dispose(). Both methods
     * always return true.
     */
    public boolean initialized;
    public boolean disposed;

    /**
     * children starts as an empty list, not null.
     */
    public List<RenderPass> children = null;

    public RenderGroup() {
        initialized = false;
        disposed = false;
        children = new ArrayList<RenderPass>();
    }

    public boolean init(Engine env) {
        initialized = true;
        return true;
    }

    public abstract boolean renderChildren(GL10 gpu, Engine env, Animation parent);

    public boolean isInitialized() { return initialized; }

    public boolean isDisposed() { return disposed; }

    public boolean dispose(Engine env) {
        disposed = true;
        return true;
    }
}
