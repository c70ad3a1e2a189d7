package app.config;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ui.Screen;

/**
 * OpenGl renderer for Cyririx
 */
public class CyririxRenderer implements GLSurfaceView.Renderer{

	public CyririxEngine engine;
	public Screen touchListener = null;


	public CyririxRenderer(Context context, CyririxEngine cyririxEngine) {
		this.engine = cyririxEngine;
	}


	/*
	 * Render a frame.
	 * This will perform the frame by frame rendering.
	 * (non-Javadoc)
	 * @see android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.khronos.opengles.GL10)
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		if(engine != null) {
			engine.drawFrame(gl);
		}
	}


	/*
	 * Called when the surface size changes and shows the width and height.
	 * (non-Javadoc)
	 * @see android.opengl.GLSurfaceView.Renderer#onSurfaceChanged(javax.microedition.khronos.opengles.GL10, int, int)
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The listener is told the new size before the engine stores it, so reading the engine's
		// width or height there still gives the old size.
		if(touchListener != null) {
			touchListener.resize(width, height);
		}
		engine.setSize(width, height);
	}


	/*
	 * Called when the surface is created.
	 * (non-Javadoc)
	 * @see android.opengl.GLSurfaceView.Renderer#onSurfaceCreated(javax.microedition.khronos.opengles.GL10, javax.microedition.khronos.egl.EGLConfig)
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if(engine != null) {
			engine.initGl(gl);
		}
		// Runs on the GL render thread, so this raises that thread's priority, not the UI
		// thread's.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
	}
}
