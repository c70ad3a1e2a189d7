/*
 * A GLShaderManager subclass that adds nothing. It keeps every base rule and passes its context
 * and engine straight to the base constructor.
 */
package app.scene;

import android.content.Context;

import app.config.CyririxEngine;

/**
 * Shader manager of the engine's first (GLES 2) module set.
 */
public class PrimaryShaderManager extends GLShaderManager {

	public PrimaryShaderManager(Context context, CyririxEngine engine) {
		super(context, engine);
	}
}
