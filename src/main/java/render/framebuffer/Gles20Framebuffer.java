/*
 * GLES 2.0 framebuffer with a single color attachment point. Attachments are recorded through
 * addAttachment and applied by attach. attach binds this framebuffer and puts the texture on color
 * attachment 0, either as a 2D texture or, when a layer is set, as a cube map face. The draw
 * buffer methods do nothing, because GLES 2.0 has no multiple draw buffers.
 */
package render.framebuffer;

import android.opengl.GLES20;

import gl.texture.Texture;

public class Gles20Framebuffer extends FramebufferBase {

    public static final int[] ATTACHMENT_POINTS = { GLES20.GL_COLOR_ATTACHMENT0 };

    public void attachSingle (Texture texture) {
        // not supported for GLES 2.0 framebuffers
    }

    /**
     * The attachmentType argument is ignored and stored as 0; every attachment lands on color
     * attachment 0, so each new one replaces the last.
     */
    public void attachTexture (int attachmentType, Texture texture, int level) {
        Attachment attachment = new Attachment();
        attachment.attachmentType = 0;
        attachment.texture = texture;
        attachment.layer = -1;
        attachment.level = level;

        addAttachment(attachment);
    }

    public void attachTextureLayer (int attachmentType, int layer, Texture texture, int level) {
        Attachment attachment = new Attachment();
        attachment.attachmentType = 0;
        attachment.texture = texture;
        attachment.layer = layer;
        attachment.level = level;

        addAttachment(attachment);
    }


    public int[] getDrawBufferEnums () { return ATTACHMENT_POINTS; }

    public boolean create () {
        // Writes a newly generated name into framebufferId[0]; each call makes a new one.
        GLES20.glGenFramebuffers(1, this.framebufferId, 0);
        return true;
    }

    public void applyDrawBuffers () { }
    public void disableDraw () { }
    public void setDrawBufferCount (int count) {}
    public void setDrawBuffers (int count, int[] indices) { }

    public boolean bind () {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId[0]);
        return true;
    }

    public void attach (Attachment attach) {
        // Bound first, since glFramebufferTexture2D acts on the bound framebuffer.
        bind();

        if (attach.layer == -1) {
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, attach.texture.getTextureId(), attach.level);
        }

        else {
            // The layer is an offset from the positive-X face; GL numbers the faces consecutively,
            // so layer 1 selects negative X and layer 5 selects negative Z.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X + attach.layer, attach.texture.getTextureId(), attach.level);
        }
    }
}
