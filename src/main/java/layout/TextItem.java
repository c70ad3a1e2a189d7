/*
 * Holds a title and a description, both starting as empty strings.
 */
package layout;

public class TextItem {
    public String title = "";
    public String description = "";
}
