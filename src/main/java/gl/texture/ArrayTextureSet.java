/*
 * Adds a list of dependencies to the page's unit list; the getter returns the live list, so
 * callers can add to it.
 */
package gl.texture;

import java.util.ArrayList;
import java.util.List;

/**
 * An item set that also feeds texture-array uniforms, one dependency each.
 */
public class ArrayTextureSet extends ItemSet {
    public List<Dependency> dependencies = new ArrayList<Dependency>();

    public List<Dependency> getDependencies() {
        return dependencies;
    }
}
