/*
 * FontLoaderBase bound to the engine, which adds only a stop hook.
 */
package render.support;

import android.content.Context;

import app.config.CyririxEngine;
import app.loader.FontLoaderBase;

/**
 * The engine's loader for background work; it holds the engine until stopped.
 */
public class BackgroundLoader extends FontLoaderBase {
	public BackgroundLoader(Context context, CyririxEngine engine) {
		super(context, engine);
	}

	/**
	 * Stopping releases the loader's hold on the engine.
	 */
	public void stop() {
		release();
	}
}
