/*
 * Tag object carrying a list of texture units, starting empty.
 */
package gl.texture;

import java.util.ArrayList;

import app.config.ObjectTag;

/**
 * The texture units of a page.
 */
public class ItemSet extends ObjectTag {
    public ArrayList<TextureUnit> units = new ArrayList<TextureUnit>();
}
