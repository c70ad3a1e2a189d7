/*
 * Keeps framebuffers by string key and tracks which one is current, as a component of the engine.
 * Framebuffers that carry their key as a tag value are registered through applyTag. makeCurrent
 * creates, binds and rebuilds a framebuffer. bind skips the GL call when the current framebuffer
 * already has the same id. Subclasses supply the limits, the creation and the unbinding. current
 * is the shared state that isBound, bind and unbindIfBound read.
 */
package render.framebuffer;

import android.content.Context;

import app.config.CyririxEngine;
import app.config.CyririxComponent;
import app.config.ObjectTag;

import java.util.HashMap;

public abstract class FramebufferManager extends CyririxComponent {
    public static final String TAG = "b";
    public FramebufferBase current = null;
    /**
     * Framebuffer name that unbind returns to; it stays -1 until a subclass's initLimits sets it.
     */
    public int boundId = -1;
    public HashMap<String, FramebufferBase> framebuffers = null;
    public int maxDrawBuffers = -1;

    
    public void register(String key, FramebufferBase framebuffer) {
        this.framebuffers.put(key, framebuffer);
    }

    public FramebufferBase find(String key) {
        return this.framebuffers.get(key);
    }

    public int getMaxDrawBuffers () {
        return this.maxDrawBuffers;
    }

    
    public FramebufferManager(Context context, CyririxEngine engine) {
        super(context, engine);
        this.framebuffers = new HashMap<>();
    }


    /**
     * Tags that are not framebuffers are ignored; a second framebuffer with the same key replaces
     * the first in the map.
     */
    @Override
    public void applyTag(ObjectTag tag) {
        if (tag instanceof FramebufferBase) {
            register(tag.getValue(), (FramebufferBase) tag);
        }
    }


    /**
     * True from makeCurrent or a successful bind until unbind.
     */
    public boolean isBound () {
        return current != null;
    }

    public abstract void initLimits ();
    public abstract FramebufferBase createFramebuffer (String key);
    public abstract void unbind ();

    /**
     * In the GLES subclasses, create generates a new GL name each time, so this gives an existing
     * framebuffer a fresh id before it is bound and rebuilt.
     */
    public boolean makeCurrent (FramebufferBase framebuffer) {
        if (framebuffer == null) {
            return false;
        }

        framebuffer.create();
        framebuffer.bind();
        framebuffer.rebuild();
        current = framebuffer;

        return true;
    }

    /**
     * Leaves the last framebuffer in HashMap iteration order current, which is not the order in
     * which they were registered.
     */
    public void rebindAll () {
        for (FramebufferBase framebuffer : framebuffers.values()) {
            makeCurrent(framebuffer);
        }
    }

    public boolean remove(String key) {
        return framebuffers.remove(key) != null;
    }

    public void unbindIfBound () {
        if (current != null) {
            unbind();
        }
    }

    /**
     * Returns the id of whatever is current afterwards; if the framebuffer's bind reports failure,
     * the previous one stays current.
     */
    public int bind (FramebufferBase framebuffer) {
        if ((current == null)  || (current.getFramebufferId() != framebuffer.getFramebufferId())) {
            if (framebuffer.bind()) {
                current = framebuffer;
            }
        }

        return current.getFramebufferId();
    }


    @Override
    public void start() { }

    @Override
    public void stop() { }

    /**
     * The map is null afterwards, so register, find and rebindAll no longer work on this manager.
     */
    @Override
    public void reset() {
        super.reset();
        framebuffers.clear();
        framebuffers = null;
    }
}
