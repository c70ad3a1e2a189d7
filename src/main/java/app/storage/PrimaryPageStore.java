package app.storage;

import android.content.Context;

import app.config.Engine;

/**
 * Adds no state or behaviour; every rule comes from PageStore.
 */
public class PrimaryPageStore extends PageStore {

	public PrimaryPageStore(Context context, Engine engine) {
		super(context, engine);
	}
}
