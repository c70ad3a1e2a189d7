package app.render2;

import javax.microedition.khronos.opengles.GL10;

import app.config.Engine;
import app.scene.SceneGraph;

/**
 * RenderPass - Abstract class that represents a single drawing pass
 */
public abstract class RenderPass {
    /**
     * Each flag is set once, by start() or end(), and is never cleared here. Both methods always
     * return true.
     */
    public boolean started;
    public boolean ended;

    public RenderPass() {
        started = false;
        ended = false;
    }

    public boolean start(Engine env) {
        started = true;
        return true;
    }

    public boolean end(Engine env) {
        ended = true;
        return true;
    }

    public abstract boolean draw(GL10 gpu, Engine env, SceneGraph scene);
}
