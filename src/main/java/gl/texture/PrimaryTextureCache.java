/*
 * Adds nothing to TextureCache beyond its own type and a constructor that passes its arguments on.
 */
package gl.texture;

import android.content.Context;

import app.config.CyririxEngine;

/**
 * Texture cache of the engine's first (GLES 2) module set.
 */
public class PrimaryTextureCache extends TextureCache {

	public PrimaryTextureCache(Context context, CyririxEngine engine) {
		super(context, engine);
	}
}
