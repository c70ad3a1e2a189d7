/*
 * Holds a GL texture name; areAvailable treats zero as not yet uploaded.
 */
package gl.texture;

/**
 * A GL texture object.
 */
public class Texture {
    public int textureId;

    public int getTextureId() {
        return textureId;
    }
}
