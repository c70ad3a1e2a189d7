/*
 * Pairs a texture with the unit number it is bound to; both are set at construction and kept in
 * public fields.
 */
package gl.texture;

/**
 * A texture bound to a texture unit: index is the unit number, which also picks the sampler
 * (s_Texture for 0, s_Texture2 for 1, ...).
 */
public class TextureUnit {
    public Texture texture;
    public int index;

    public TextureUnit(Texture texture, int index) {
        this.texture = texture;
        this.index = index;
    }
}
