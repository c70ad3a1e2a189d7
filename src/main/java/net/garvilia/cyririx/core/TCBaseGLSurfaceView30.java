/*
 * Surface view that probes the default EGL display for OpenGL ES 3 support by creating and at once
 * destroying a throwaway context, then requests client version 3 or falls back to 2. The result is
 * stored in glesVersion, and on ES 3 the engine is given setVariant(2) before its modules are
 * created. The rest follows TCBaseGLSurfaceView: the constructor wires engine, renderer and view,
 * attachTouchListener installs the renderer once, and pause and resume reach the engine until
 * releaseEngine drops it.
 */
package net.garvilia.cyririx.core;

import app.config.CyririxRenderer;
import app.config.CyririxEngine;

import android.content.Context;
import android.opengl.EGLExt;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.egl.EglConfigChooser;

import ui.Screen;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class TCBaseGLSurfaceView30 extends GLSurfaceView
{
    /**
     * Stays -1 until a constructor outside edit mode sets it to 2 or 3, so in the layout editor it
     * remains -1.
     */
    public int glesVersion = -1;
    public Context context = null;
    public CyririxEngine engine = null;
    public CyririxRenderer renderer = null;
    public EglConfigChooser configChooser = null;


    public TCBaseGLSurfaceView30(Context context)
    {
        super(context);

        if (isInEditMode())
            return;

        this.context = context;
        configChooser = new EglConfigChooser( ((TCBaseApplication)context.getApplicationContext()).getColorConfig() );


        boolean supportsGLES30 = false;
        // The probe opens its own connection to the default display, separate from the context
        // GLSurfaceView later creates on its render thread.
        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY)
            throw new RuntimeException("eglGetDisplay failed ");


        int[] version = new int[2];
        // eglInitialize fills version with the EGL major and minor numbers.
        if (!egl.eglInitialize(display, version))
            throw new RuntimeException("eglInitialize failed ");

        int[] num_config = new int[1];
        EGLConfig[] configs = new EGLConfig[1];

        EGLConfig config = null;

        // Try to find a GLES 3.0 configuration
        int[] configAttribs =
                {
                        EGL10.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 0,
                        EGL10.EGL_STENCIL_SIZE, 0,
                        EGL10.EGL_NONE
                };

        // Only the first matching config is needed; if the call fails or num_config[0] is 0,
        // config stays null and the device counts as ES 2 only.
        if (egl.eglChooseConfig(display, configAttribs, configs, 1, num_config))
        {
            if (num_config[0] > 0)
                config = configs[0];
        }

        if (config != null)
        {
            EGLContext ctx = null;

            // Attribute key under which the requested client major version, 3, is passed to
            // eglCreateContext.
            final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

            int[] attrs30 = { EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE };
            ctx = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrs30);

            // Success needs a context that is neither null nor EGL_NO_CONTEXT. It is destroyed at
            // once because it only proves that an ES 3 context can be created.
            if (ctx != null && ctx != EGL10.EGL_NO_CONTEXT)
            {
                supportsGLES30 = true;
                egl.eglDestroyContext(display, ctx);
            }
            else
                supportsGLES30 = false;
        }

        // Release the display
        egl.eglTerminate(display);

        // Example: if an ES3 RGBA8888 config matches and the version-3 context is created,
        // supportsGLES30 is true, so the view requests client version 3, glesVersion becomes 3 and
        // the engine gets variant 2. Any failed step leaves it false and both values become 2.
        if (supportsGLES30 == false)
        {
            this.setEGLContextClientVersion(2);
            this.setGLESVersion(2);
        }
        else
        {
            this.setEGLContextClientVersion(3);
            this.setGLESVersion(3);
        }


        // The probe's attribute list only tests capability; the surface's actual config is still
        // picked by configChooser, which has to be set before setRenderer runs.
        this.setEGLConfigChooser(configChooser);
        // -666 means no explicit surface format
        if (configChooser.getColorFormatCode() != -666)
            getHolder().setFormat(configChooser.getColorFormatCode());

        engine = new CyririxEngine(context);
        // Variant 2 is set only on ES 3 and before createModules runs; on ES 2 the engine keeps
        // the variant it was constructed with.
        if (supportsGLES30)
            engine.setVariant(2);

        engine.createModules(context);
        renderer = new CyririxRenderer(context,engine);
        engine.setSurfaceView(this);
    }

    public TCBaseGLSurfaceView30(Context context, AttributeSet attrs)
    {
        // Same probe and wiring as the single-argument constructor, used when the view is inflated
        // from XML with attributes.
        super(context, attrs);

        if (isInEditMode())
            return;

        this.context = context;
        configChooser = new EglConfigChooser( ((TCBaseApplication)context.getApplicationContext()).getColorConfig() );


        boolean supportsGLES30 = false;
        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY)
            throw new RuntimeException("eglGetDisplay failed ");


        int[] version = new int[2];
        if (!egl.eglInitialize(display, version))
            throw new RuntimeException("eglInitialize failed ");

        int[] num_config = new int[1];
        EGLConfig[] configs = new EGLConfig[1];

        EGLConfig config = null;

        // Try to find a GLES 3.0 configuration
        int[] configAttribs =
                {
                        EGL10.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 0,
                        EGL10.EGL_STENCIL_SIZE, 0,
                        EGL10.EGL_NONE
                };

        if (egl.eglChooseConfig(display, configAttribs, configs, 1, num_config))
        {
            if (num_config[0] > 0)
                config = configs[0];
        }

        if (config != null)
        {
            EGLContext ctx = null;

            final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

            int[] attrs30 = { EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE };
            ctx = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrs30);

            if (ctx != null && ctx != EGL10.EGL_NO_CONTEXT)
            {
                supportsGLES30 = true;
                egl.eglDestroyContext(display, ctx);
            }
            else
                supportsGLES30 = false;
        }

        // Release the display
        egl.eglTerminate(display);

        if (supportsGLES30 == false)
        {
            this.setEGLContextClientVersion(2);
            this.setGLESVersion(2);
        }
        else
        {
            this.setEGLContextClientVersion(3);
            this.setGLESVersion(3);
        }


        this.setEGLConfigChooser(configChooser);
        if (configChooser.getColorFormatCode() != -666)
            getHolder().setFormat(configChooser.getColorFormatCode());

        engine = new CyririxEngine(context);
        if (supportsGLES30)
            engine.setVariant(2);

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

    public void resetTouchListener()
    {
        setTouchListener(null);
        renderer.touchListener = null;
    }

    public boolean attachTouchListener(Screen screen)
    {
        renderer.touchListener = screen;

        setOnTouchListener(screen);
        // setRenderer starts the render thread and is allowed once per view, so a second
        // attachTouchListener throws IllegalStateException.
        setRenderer(renderer);

        return true;
    }

    public CyririxEngine getEngine()
    {
        return engine;
    }


    /**
     * Returns 2 or 3 after construction, or -1 when built in the layout editor.
     */
    public int getGLESVersion()
    {
        return glesVersion;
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

    /**
     * Only records the number; the EGL client version requested in the constructor is not changed.
     */
    public void setGLESVersion(int version)
    {
        glesVersion = version;
    }

    public void setTouchListener(Screen screen)
    {
        setOnTouchListener(screen);
    }
}
