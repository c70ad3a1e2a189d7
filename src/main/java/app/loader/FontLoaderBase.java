/*
 * Holds the Android context and engine that font loaders share; release clears both, so neither
 * may be used afterwards.
 */
package app.loader;

import android.content.Context;

import app.config.CyririxEngine;

public class FontLoaderBase {

    public Context context;
    public CyririxEngine engine;

    public FontLoaderBase(Context ctx, CyririxEngine engine) {
        context = ctx;
        this.engine = engine;
    }

    public void release() {
        context = null;
        engine = null;
    }

}
