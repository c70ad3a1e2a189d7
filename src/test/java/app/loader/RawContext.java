/*
 * Wraps the Robolectric application so that loaders under test find raw resources and assets on
 * the test classpath instead of in packaged resources. The constructor resolves raw names through
 * an anonymous Resources subclass built once. Assets are zipped and opened on the first getAssets
 * call, then kept. engine() builds a CyririxEngine on this context, so the engine's lookups go
 * through these overrides.
 */
package app.loader;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.config.CyririxEngine;
import gl.texture.Texture;

/**
 * Test context whose raw resources are the files under src/test/resources/raw, by file stem, and
 * whose assets are the files under src/test/resources/assets.
 */
public class RawContext extends ContextWrapper {
	/**
	 * Sorted once in the constructor; a file's index here is its raw id minus the base used in
	 * getIdentifier, so the list must not be reordered later.
	 */
	public final ArrayList<String> files = new ArrayList<String>();
	public final Resources resources;
	public AssetManager assets;

	public RawContext(Context base) {
		super(base);
		try {
			// Throws IllegalStateException if /raw is not on the classpath or is not a plain
			// directory, for example when it sits inside a jar.
			String[] names = new File(RawContext.class.getResource("/raw").toURI()).list();
			// File.list guarantees no order, so sorting keeps ids stable across runs.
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
				// 0 is the platform's value for no such resource.
				return 0;
			}

			@Override
			public InputStream openRawResource(int id) {
				// Turns the id back into a list index; an id that getIdentifier did not make gives
				// a bad index and an IndexOutOfBoundsException.
				return RawContext.class.getResourceAsStream("/raw/" + files.get(id - 0x7f7f0000));
			}
		};
	}

	@Override
	public Resources getResources() {
		return resources;
	}

	/**
	 * The test assets, packed into a zip that a new AssetManager opens as an APK.
	 */
	@Override
	public AssetManager getAssets() {
		// Built once and cached, so later calls reuse the same zip and manager.
		if (assets != null)
			return assets;
		try {
			Path root = Paths.get(RawContext.class.getResource("/assets").toURI());
			File zip = File.createTempFile("assets", ".zip");
			zip.deleteOnExit();
			List<Path> paths = Files.walk(root).filter(Files::isRegularFile).collect(Collectors.toList());
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				for (Path path : paths) {
					// Entries sit under assets/ as in an APK, with separators forced to '/' so the
					// paths also hold on Windows.
					out.putNextEntry(new ZipEntry("assets/" + root.relativize(path).toString().replace('\\', '/')));
					out.write(Files.readAllBytes(path));
					out.closeEntry();
				}
			}
			// Reflection reaches the no-argument constructor and addAssetPath, which the public
			// SDK does not expose.
			assets = AssetManager.class.getConstructor().newInstance();
			AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
			return assets;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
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
