package bluetooth;

import app.config.CyririxEngine;

/**
 * Base of the network controllers that ConnectionManager2 holds: each keeps the engine it was
 * built with and says whether the device supports it.
 */
public abstract class Module {

    public CyririxEngine engine = null;

    public Module(CyririxEngine engine) {
        this.engine = engine;
    }

    public abstract boolean isSupported();
}
