/*
 * Plain record with public fields; getPage reads file from the first page.
 */
package font;

/**
 * One texture page of a bitmap font: its id and the stem of its image file.
 */
public class FontPage {
	public int id;
	public String file;
}
