/*
 * Engine component that opens named SharedPreferences files from its context; its lifecycle hooks
 * and tag handling do nothing.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.CyririxComponent;
import app.config.CyririxEngine;
import app.config.ObjectTag;

/**
 * Engine module handing out the app's named preference files.
 */
public class PreferencesModule extends CyririxComponent {

	public PreferencesModule(Context context, CyririxEngine engine) {
		super(context, engine);
	}

	/**
	 * gets the preferences by name in default (private) mode
	 */
	public SharedPreferences getPreferences(String name) {
		// Each name is a separate preferences file. Repeated calls with one name reach the same
		// stored data, as the "stats" and "achi" files are shared between writers.
		return this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/**
	 * Tags are ignored, so configuration cannot register anything here.
	 */
	@Override
	public void applyTag(ObjectTag tag) {
	}
}
