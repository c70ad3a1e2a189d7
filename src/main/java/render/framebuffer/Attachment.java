/*
 * Describes one framebuffer texture binding; layer -1 selects a 2D target.
 */
package render.framebuffer;

import gl.texture.Texture;

public class Attachment {
    public int attachmentType = -1;
    public int layer = -1;
    public int level = 0;
    public Texture texture = null;
}
