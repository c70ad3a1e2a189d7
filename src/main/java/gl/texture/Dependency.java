/*
 * Plain holder of one uniform's texture units, starting empty.
 */
package gl.texture;

import java.util.ArrayList;

/**
 * The texture units of one texture-array uniform (l_Texture, l_Texture2, ...).
 */
public class Dependency {
    public ArrayList<TextureUnit> units = new ArrayList<TextureUnit>();
}
