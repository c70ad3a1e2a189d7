/*
 * Base for one drawing pass: start and end only set the started and ended flags and return true,
 * and subclasses supply draw against a scene graph.
 */
package app.render2;

import javax.microedition.khronos.opengles.GL10;

import app.config.CyririxEngine;
import app.render.SceneGraph;

/**
 * RenderPass - Abstract class that represents a single drawing pass
 */
public abstract class RenderPass {
    public boolean started;
    public boolean ended;

    public RenderPass() {
        started = false;
        ended = false;
    }

    public boolean start(CyririxEngine env) {
        started = true;
        return true;
    }

    public boolean end(CyririxEngine env) {
        ended = true;
        return true;
    }

    public abstract boolean draw(GL10 gpu, CyririxEngine env, SceneGraph scene);
}
