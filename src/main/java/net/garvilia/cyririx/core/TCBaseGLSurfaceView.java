/*
 * Surface view that, outside layout edit mode, builds its EGL config chooser from the
 * application's color configuration, then creates the engine, lets it create its modules, wraps it
 * in a renderer and hands the engine this view. The EGL version and config chooser are set in the
 * constructor, ahead of attachTouchListener, which installs the renderer and so starts drawing.
 * Pause and resume are forwarded to the engine while it exists, and releaseEngine destroys it and
 * ends that forwarding.
 */
package net.garvilia.cyririx.core;

import app.config.CyririxRenderer;
import app.config.CyririxEngine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.egl.EglConfigChooser;

import ui.Screen;

/**
 * GLES 2.0 surface view that owns a CyririxEngine and its renderer.
 */
public class TCBaseGLSurfaceView extends GLSurfaceView
{
    public Context context = null;
    public CyririxEngine engine = null;
    public CyririxRenderer renderer = null;
    public EglConfigChooser configChooser = null;


    public TCBaseGLSurfaceView(Context context)
    {
        super(context);

        // In the layout editor the constructor stops here, so engine, renderer and configChooser
        // stay null.
        if (isInEditMode())
            return;

        this.context = context;
        // The cast requires the application class to be TCBaseApplication, whose onCreate sets the
        // color config passed here.
        configChooser = new EglConfigChooser( ((TCBaseApplication)context.getApplicationContext()).getColorConfig() );

        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser(configChooser);
        // -666 means no explicit surface format
        if (configChooser.getColorFormatCode() != -666)
            getHolder().setFormat(configChooser.getColorFormatCode());

        engine = new CyririxEngine(context);
        engine.createModules(context);
        renderer = new CyririxRenderer(context,engine);
        engine.setSurfaceView(this);
    }

    public TCBaseGLSurfaceView(Context context, AttributeSet attrs)
    {
        // Same wiring as the single-argument constructor, used when the view is inflated from XML
        // with attributes.
        super(context, attrs);

        if (isInEditMode())
            return;

        this.context = context;
        configChooser = new EglConfigChooser( ((TCBaseApplication)context.getApplicationContext()).getColorConfig() );

        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser(configChooser);
        if (configChooser.getColorFormatCode() != -666)
            getHolder().setFormat(configChooser.getColorFormatCode());

        engine = new CyririxEngine(context);
        engine.createModules(context);
        renderer = new CyririxRenderer(context,engine);
        engine.setSurfaceView(this);
    }


    /**
     * A second call only sets engine to null again; afterwards onPause and onResume skip the
     * engine.
     */
    public void releaseEngine()
    {
        if (this.engine != null)
            engine.destroy();

        engine = null;
    }

    /**
     * Clears the touch listener on both the view and the renderer; the renderer itself stays
     * installed.
     */
    public void resetTouchListener()
    {
        setTouchListener(null);
        renderer.touchListener = null;
    }

    public boolean attachTouchListener(Screen screen)
    {
        renderer.touchListener = screen;

        setOnTouchListener(screen);
        // GLSurfaceView accepts setRenderer once per view, so a second attachTouchListener throws
        // IllegalStateException; setTouchListener swaps only the touch listener.
        setRenderer(renderer);

        return true;
    }

    public CyririxEngine getEngine()
    {
        return engine;
    }


    public CyririxRenderer getRenderer()
    {
        return renderer;
    }

    @Override
    public void onPause()
    {
        // The engine pauses before the GL thread does and, in onResume, resumes only after the GL
        // thread has resumed.
        if (engine != null)
            engine.pause();

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (engine != null)
            engine.resume();
    }

    public void setTouchListener(Screen screen)
    {
        setOnTouchListener(screen);
    }
}
