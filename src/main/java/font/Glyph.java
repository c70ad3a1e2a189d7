/*
 * Plain record: texture position and size, drawing offsets, advance and page number.
 */
package font;

/**
 * One character of a bitmap font, in texture pixels.
 */
public class Glyph {
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public int xOffset;
	public int yOffset;
	public int xAdvance;
	public int page;
}
