/*
 * Base for named handles that load an Asset from a source object and store one to a destination,
 * using the engine; value holds an arbitrary object until clear sets it to null.
 */
package render.support;

import app.mesh.Asset;
import app.config.CyririxEngine;

public abstract class AssetHandle {

    /**
     * Starts empty and has no setter here, so it is assigned directly.
     */
    public String name = "";
    public Object value = null;

    public abstract Asset load (Object source, CyririxEngine engine);
    public abstract void store (Object destination, CyririxEngine engine, Asset asset);

    public void clear() {
        this.value = null;
    }

    public Object getValue () { return this.value; }
    public String getName () { return this.name; }

    public void setValue (Object value) {
        this.value = value;
    }
}
