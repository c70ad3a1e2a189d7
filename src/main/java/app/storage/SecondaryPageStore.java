/*
 * A second page store subclass, passing its context and engine straight through.
 */
package app.storage;

import android.content.Context;

import app.config.CyririxEngine;

public class SecondaryPageStore extends PageStore  {

	public SecondaryPageStore(Context context, CyririxEngine engine) {
		super(context, engine);
	}
}
