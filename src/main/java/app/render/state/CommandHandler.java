package app.render.state;

import android.content.Context;

import app.config.CyririxEngine;

import java.util.Stack;

import app.camera.Camera;

/**
 * Base for handlers that turn RenderCommands into state changes; submit returns false for kinds it
 * does not handle.
 */
public abstract class CommandHandler {
    public Context context = null;
    public CyririxEngine host = null;
    public Camera camera = null;
    /**
     * One entry per clip rect wholly outside the camera; while any is pending, isPaused is true.
     */
    public Stack<Boolean> scissorStack = new Stack<>();


    public CommandHandler(Context context, CyririxEngine host) {
        setContext(context);
        setHost(host);
    }

    public void release() {
        setContext(null);
        setHost(null);
    }

    public abstract boolean submit(RenderCommand command);

    public void end() {
        scissorStack.clear();
        camera = null;
    }

    public Context getContext() {
        return context;
    }

    public Camera getCamera() {
        return camera;
    }

    public CyririxEngine getHost() {
        return host;
    }

    /**
     * False both when the stack was never created and when it is empty.
     */
    public boolean isPaused() {
        if (scissorStack == null) {
            return false;
        }

        return !scissorStack.empty();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHost(CyririxEngine host) {
        this.host = host;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void begin() {
        camera = null;

        if (scissorStack == null) {
            scissorStack = new Stack<>();
        }

        scissorStack.clear();

        // Unbinds only when something is bound; host is null after release.
        if (host != null && host.getFramebufferManager().isBound()) {
            host.getFramebufferManager().unbind();
        }
    }
}
