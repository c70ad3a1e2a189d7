/*
 * Builds an EGL attribute list from the shared colour config, adds the ES 2 renderable bit, and
 * asks EGL for the first matching config. GLSurfaceView calls chooseConfig when it creates its
 * surface. getColorFormatCode tells the caller which holder format to set, so that the surface can
 * keep an alpha channel when one is requested.
 */
package app.egl;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the EGL config of a Cyririx surface from the process's EglColorConfig.
 */
public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * EGL_OPENGL_ES2_BIT: the config must render OpenGL ES 2 (and so ES 3) contexts.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	public EglColorConfig colorConfig;

	public EglConfigChooser(EglColorConfig colorConfig) {
		this.colorConfig = colorConfig;
	}

	/**
	 * The PixelFormat the surface holder must be set to for the chosen colour sizes, or -666 when
	 * the holder's default format fits.
	 */
	public int getColorFormatCode() {
		// Any alpha bits need a format with alpha; with alphaSize 0, the holder keeps its default
		// format.
		if (colorConfig.alphaSize > 0)
			return PixelFormat.RGBA_8888;
		return -666;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// Key-value pairs closed by EGL_NONE; EGL treats each size as a minimum, which a config
		// may exceed.
		int[] attribs = {
				EGL10.EGL_RED_SIZE, colorConfig.redSize,
				EGL10.EGL_GREEN_SIZE, colorConfig.greenSize,
				EGL10.EGL_BLUE_SIZE, colorConfig.blueSize,
				EGL10.EGL_ALPHA_SIZE, colorConfig.alphaSize,
				EGL10.EGL_DEPTH_SIZE, colorConfig.depthSize,
				EGL10.EGL_STENCIL_SIZE, colorConfig.stencilSize,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// Only one config is requested, so EGL's first-sorted match is taken. A failed call or no
		// match throws instead of returning null.
		if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] <= 0)
			throw new IllegalArgumentException("eglChooseConfig failed");
		return configs[0];
	}
}
