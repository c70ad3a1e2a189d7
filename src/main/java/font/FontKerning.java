/*
 * Plain record holding the two character codes of a pair and the amount.
 */
package font;

/**
 * Extra advance between two characters of a bitmap font.
 */
public class FontKerning {
	public int first;
	public int second;
	public int amount;
}
