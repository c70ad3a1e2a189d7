package app.loader;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.config.CyririxEngine;
import gl.texture.Texture;

/**
 * Test context whose raw resources are the files under src/test/resources/raw, by file stem.
 */
public class RawContext extends ContextWrapper {
	public final ArrayList<String> files = new ArrayList<String>();
	public final Resources resources;

	public RawContext(Context base) {
		super(base);
		try {
			String[] names = new File(RawContext.class.getResource("/raw").toURI()).list();
			Arrays.sort(names);
			files.addAll(Arrays.asList(names));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Resources r = base.getResources();
		resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				if (!"raw".equals(type))
					return r.getIdentifier(name, type, pkg);
				for (int i = 0; i < files.size(); i++)
					if (files.get(i).split("\\.")[0].equals(name))
						return 0x7f7f0000 + i;
				return 0;
			}

			@Override
			public InputStream openRawResource(int id) {
				return RawContext.class.getResourceAsStream("/raw/" + files.get(id - 0x7f7f0000));
			}
		};
	}

	@Override
	public Resources getResources() {
		return resources;
	}

	public int raw(String name) {
		return resources.getIdentifier(name, "raw", getPackageName());
	}

	/**
	 * The engine as the app makes it, with the test texture "uitex" already in its cache.
	 */
	public CyririxEngine engine() {
		CyririxEngine engine = new CyririxEngine(this);
		engine.createModules(this);
		engine.getTextureCache().textures.put("uitex", new Texture());
		return engine;
	}
}
