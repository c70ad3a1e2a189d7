/*
 * Defaults ask for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; change a field
 * before chooseConfig runs.
 */
package app.egl;

/**
 * The colour, depth and stencil sizes every GL surface of the process asks EGL for. The
 * application keeps one (TCBaseApplication.colorConfig) and each surface view's EglConfigChooser
 * reads it.
 */
public class EglColorConfig {
	public int redSize = 8;
	public int greenSize = 8;
	public int blueSize = 8;
	public int alphaSize = 8;
	public int depthSize = 16;
	public int stencilSize = 0;
}
