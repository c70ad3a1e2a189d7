/*
 * Holds the metrics, texture pages, glyphs and kerning pairs of one bitmap font, which are filled
 * through its setters and add methods. Glyphs sit in a map keyed by character code, while kernings
 * sit in a list that is searched pair by pair. ready starts false and is set by the registry once
 * reading is done.
 */
package font;

import app.config.ObjectTag;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A bitmap font read from a BMFont description; its value is the font face.
 */
public class BitmapFont extends ObjectTag {
	public int size;
	public int lineHeight;
	public int base;
	public int scaleWidth;
	public int scaleHeight;
	public boolean ready = false;
	public ArrayList<FontPage> pages = new ArrayList<FontPage>();
	public HashMap<Integer, Glyph> glyphs = new HashMap<Integer, Glyph>();
	public ArrayList<FontKerning> kernings = new ArrayList<FontKerning>();

	public void setSize(int size) { this.size = size; }
	public int getSize() { return size; }
	public void setLineHeight(int lineHeight) { this.lineHeight = lineHeight; }
	public int getLineHeight() { return lineHeight; }
	public void setBase(int base) { this.base = base; }
	public int getBase() { return base; }

	public void setScale(int width, int height) {
		scaleWidth = width;
		scaleHeight = height;
	}

	public int getTextureWidth() { return scaleWidth; }
	public int getTextureHeight() { return scaleHeight; }
	public void addPage(FontPage page) { pages.add(page); }
	/**
	 * A later glyph with the same id replaces the earlier one.
	 */
	public void addGlyph(Glyph glyph) { glyphs.put(glyph.id, glyph); }
	public void addKerning(FontKerning kerning) { kernings.add(kerning); }
	public boolean isReady() { return ready; }

	/**
	 * @return the image stem of the first page, null when the font has none
	 */
	public String getPage() {
		return pages.isEmpty() ? null : pages.get(0).file;
	}

	/**
	 * @return the glyph of the character, null when the font lacks it
	 */
	public Glyph getGlyph(char c) {
		// The char widens to its int code, which is the key that addGlyph stored from the glyph's
		// id.
		return glyphs.get((int) c);
	}

	/**
	 * @return the kerning from first to second, null when there is none
	 */
	public FontKerning getKerning(char first, int second) {
		// Linear scan in which the first matching pair wins, so n pairs cost up to n comparisons
		// per lookup.
		for (FontKerning k : kernings)
			if (k.first == first && k.second == second)
				return k;
		return null;
	}
}
