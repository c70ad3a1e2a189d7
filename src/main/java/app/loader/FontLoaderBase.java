package app.loader;

import android.content.Context;

import app.config.CyririxEngine;

public class FontLoaderBase {

    public Context context;
    public CyririxEngine gameHost;

    public FontLoaderBase(Context ctx, CyririxEngine gh) {
        context = ctx;
        gameHost = gh;
    }

    /**
     * Drops both references; nothing may be loaded through this loader afterwards.
     */
    public void release() {
        context = null;
        gameHost = null;
    }

}
