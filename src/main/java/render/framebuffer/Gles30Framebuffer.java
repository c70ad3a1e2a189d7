/*
 * GLES 3.0 framebuffer that supports up to six color attachments plus a depth texture, and chooses
 * how many of them are drawn to. Attachments are recorded with addAttachment and applied by
 * attach. attach binds first, picks the attachment point from attachmentType and the texture
 * target from layer, then checks completeness and logs if the framebuffer is incomplete.
 * drawBufferCount is the state that applyDrawBuffers replays on rebuild: 0 turns drawing off, and
 * any other count enables that many leading color attachments.
 */
package render.framebuffer;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import gl.texture.Texture;

public class Gles30Framebuffer extends FramebufferBase {
    public static final int[] DRAW_BUFFER_ENUMS = {
            GLES30.GL_COLOR_ATTACHMENT0,
            GLES30.GL_COLOR_ATTACHMENT1,
            GLES30.GL_COLOR_ATTACHMENT2,
            GLES30.GL_COLOR_ATTACHMENT3,
            GLES30.GL_COLOR_ATTACHMENT4,
            GLES30.GL_COLOR_ATTACHMENT5
    };

    /**
     * Number of leading DRAW_BUFFER_ENUMS entries enabled; 0 means drawing is disabled.
     */
    public int drawBufferCount = 1;


    /**
     * Records a depth attachment: type -1 makes attach use GL_DEPTH_ATTACHMENT, at level 0.
     */
    public void attachSingle (Texture texture) {
        Attachment attachment = new Attachment();
        attachment.attachmentType = -1;
        attachment.texture = texture;
        attachment.layer = -1;
        attachment.level = 0;

        addAttachment(attachment);
    }

    public void attachTexture (int attachmentType, Texture texture, int level) {
        Attachment attachment = new Attachment();
        attachment.attachmentType = attachmentType;
        attachment.texture = texture;
        attachment.layer = -1;
        attachment.level = level;

        addAttachment(attachment);
    }

    public void attachTextureLayer (int attachmentType, int layer, Texture texture, int level) {
        Attachment attachment = new Attachment();
        attachment.attachmentType = attachmentType;
        attachment.texture = texture;
        attachment.layer = layer;
        attachment.level = level;

        addAttachment(attachment);
    }


    public int[] getDrawBufferEnums () { return DRAW_BUFFER_ENUMS; }

    public boolean create () {
        GLES20.glGenFramebuffers(1, this.framebufferId, 0);
        return true;
    }

    public void applyDrawBuffers () {
        // A count of 0 takes its own path, which passes GL_NONE to glDrawBuffers instead of an
        // empty list.
        if (this.drawBufferCount == 0) {
            disableDraw();
        }

        else {
            setDrawBufferCount(this.drawBufferCount);
        }
    }

    public void disableDraw () {
        this.drawBufferCount = 0;
        GLES30.glDrawBuffers(1, new int[] { GLES20.GL_NONE }, 0);
    }

    /**
     * count must not exceed six, the length of DRAW_BUFFER_ENUMS, nor the driver's draw buffer
     * limit; for example, 2 enables color attachments 0 and 1.
     */
    public void setDrawBufferCount (int count) {
        this.drawBufferCount = count;
        setDrawBuffers(count, DRAW_BUFFER_ENUMS);
    }

    public void setDrawBuffers (int count, int[] indices) {
        GLES30.glDrawBuffers(count, indices, 0);
    }

    public boolean bind () {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId[0]);
        return true;
    }

    public void attach (Attachment attachment) {
        // Bound first: the attach calls and the status query act on the bound framebuffer.
        bind();

        if (attachment.layer == -1) {
            // Depth textures always attach at level 0, whatever attachment.level holds.
            if (attachment.attachmentType == -1) {
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_TEXTURE_2D, attachment.texture.getTextureId(), 0);
            }

            else {
                // attachmentType is an offset from color attachment 0: type 2 gives
                // GL_COLOR_ATTACHMENT2.
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0 + attachment.attachmentType, GLES20.GL_TEXTURE_2D, attachment.texture.getTextureId(), attachment.level);
            }
        }

        else {
            // The cube face is chosen as an offset from positive X: layer 0 is positive X and
            // layer 5 is negative Z.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0 + attachment.attachmentType, GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X + attachment.layer, attachment.texture.getTextureId(), attachment.level);
        }

        // Incompleteness is only logged; attach returns nothing, so callers see no failure.
        if (GLES30.GL_FRAMEBUFFER_COMPLETE != GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)) {
            Log.e("FRAMEBUF", "NOT COMPLETE!");
        }
    }
}
