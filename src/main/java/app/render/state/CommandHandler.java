package app.render.state;

import android.content.Context;

import app.config.Engine;

import java.util.Stack;

import render.camera.Camera;

/**
 * Base for handlers that turn RenderCommands into state changes; apply returns false for kinds it
 * does not handle.
 */
public abstract class CommandHandler {
    public Context context = null;
    public Engine host = null;
    public Camera viewport = null;
    /**
     * Stays null until resetState runs, so resetState must come before clearScissor or any
     * clip-rect command.
     */
    public Stack<Boolean> scissorStack = null;


    public CommandHandler(Context context, Engine host) {
        setContext(context);
        setHost(host);
    }

    public void release() {
        setContext(null);
        setHost(null);
    }

    public abstract boolean apply(RenderCommand command);

    public void clearScissor() {
        scissorStack.clear();
        viewport = null;
    }

    public Context getContext() {
        return context;
    }

    public Camera getViewport() {
        return viewport;
    }

    public Engine getHost() {
        return host;
    }

    /**
     * False both when the stack was never created and when it is empty.
     */
    public boolean hasScissorStack() {
        if (scissorStack == null) {
            return false;
        }

        return !scissorStack.empty();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHost(Engine host) {
        this.host = host;
    }

    public void setViewport(Camera camera) {
        viewport = camera;
    }

    public void resetState() {
        viewport = null;

        if (scissorStack == null) {
            scissorStack = new Stack<>();
        }

        scissorStack.clear();

        // Unbinds only when something is bound; host is null after release.
        if (host != null && host.getDataModule().isBound()) {
            host.getDataModule().unbind();
        }
    }
}
