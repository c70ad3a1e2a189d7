/*
 * Engine component that collects Resource tags into a map keyed by each tag's value and looks them
 * up by name.
 */
package resource;

import android.content.Context;

import java.util.HashMap;

import app.config.CyririxComponent;
import app.config.CyririxEngine;
import app.config.ObjectTag;

/**
 * Engine module keeping named resources.
 */
public class ResourceModule extends CyririxComponent {
	/**
	 * Keyed by tag value; because HashMap.put replaces, a later Resource with the same value
	 * displaces the earlier one.
	 */
	public HashMap<String, Resource> resources = new HashMap<String, Resource>();

	public ResourceModule(Context context, CyririxEngine engine) {
		super(context, engine);
	}

	/**
	 * returns the resource registered under name, or null
	 */
	public Resource getResource(String name) {
		// Null when no Resource with that value has been applied.
		return this.resources.get(name);
	}

	/**
	 * registers a Resource under its tag value; other tags are ignored
	 */
	@Override
	public void applyTag(ObjectTag tag) {
		if (tag instanceof Resource)
			this.resources.put(tag.getValue(), (Resource) tag);
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
