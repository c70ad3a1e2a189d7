/*
 * Adds nothing to TextureCache beyond its own type and a constructor that passes its arguments on.
 */
package gl.texture;

import android.content.Context;

import app.config.CyririxEngine;

/**
 * Texture cache of the engine's second (GLES 3) module set.
 */
public class TextureManager extends TextureCache {

	public TextureManager(Context context, CyririxEngine engine) {
		super(context, engine);
	}
}
