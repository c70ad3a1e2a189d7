/*
 * Keeps bitmap fonts in a map keyed by face. createFont makes an empty font, which its caller
 * fills, and registerFont then marks it ready. getFont returns a font at any stage, so it can hand
 * back one that is not yet ready. reset empties the map, and start, stop and applyTag do nothing.
 */
package camera;

import android.content.Context;

import java.util.HashMap;

import app.config.CyririxComponent;
import app.config.CyririxEngine;
import app.config.ObjectTag;
import font.BitmapFont;

/**
 * The engine's font registry: bitmap fonts by face.
 */
public class FontRegistry extends CyririxComponent {
	public HashMap<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

	public FontRegistry(Context context, CyririxEngine engine) {
		super(context, engine);
	}

	public BitmapFont getFont(String face) {
		return fonts.get(face);
	}

	/**
	 * Makes an empty font under the face, replacing any font of that face.
	 */
	public BitmapFont createFont(String face) {
		BitmapFont font = new BitmapFont();
		font.setValue(face);
		fonts.put(face, font);
		return font;
	}

	/**
	 * Marks the font of that face as completely read.
	 * @return false when no font has that face
	 */
	public boolean registerFont(String face) {
		BitmapFont font = fonts.get(face);
		if (font == null)
			return false;
		font.ready = true;
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		// After this, getFont returns null for every face until fonts are created again.
		fonts.clear();
	}

	@Override
	public void start() {}

	@Override
	public void stop() {}

	@Override
	public void applyTag(ObjectTag tag) {}
}
