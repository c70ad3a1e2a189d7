/*
 * Engine component with empty start, stop and applyTag, so registering it adds no behaviour.
 */
package stats;

import android.content.Context;

import app.config.CyririxComponent;
import app.config.CyririxEngine;
import app.config.ObjectTag;

/**
 * Engine statistics module: it only takes part in the engine's lifecycle.
 */
public class StatsModule extends CyririxComponent {

	public StatsModule(Context context, CyririxEngine engine) {
		super(context, engine);
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void applyTag(ObjectTag tag) {
	}
}
