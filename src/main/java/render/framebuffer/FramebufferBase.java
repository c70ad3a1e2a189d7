/*
 * Holds the GL framebuffer name and the list of attachments shared by the GLES framebuffer
 * subclasses. Subclasses create the GL object, bind it and turn each Attachment into GL calls
 * through attach. addAttachment records an attachment and applies it at once. rebuild reapplies
 * the draw buffers and then every recorded attachment, so the list is what lets a recreated GL
 * object get its textures back.
 */
package render.framebuffer;

import app.config.ObjectTag;
import gl.texture.Texture;

import java.util.ArrayList;

public abstract class FramebufferBase extends ObjectTag {
    public int level = -1;
    public int target = -1;
    public ArrayList<Texture> textures = null;
    public ArrayList<Attachment> attachments = null;
    /**
     * One-element array so the GL gen call can write the name in place; it reads 0 until create
     * has run.
     */
    public int[] framebufferId = new int[1];


    public FramebufferBase () {
        this.textures = new ArrayList<>();
        this.attachments = new ArrayList<>();
    }

    public abstract int[] getDrawBufferEnums();
    public abstract boolean create();
    public abstract void applyDrawBuffers ();
    public abstract void disableDraw ();
    public abstract void setDrawBufferCount (int count);
    public abstract void setDrawBuffers (int count, int[] indices);
    public abstract boolean bind ();
    public abstract void attachSingle(Texture texture);
    public abstract void attachTexture (int attachmentType, Texture texture, int level);
    public abstract void attachTextureLayer (int attachmentType, int layer, Texture texture, int level);

    public abstract void attach (Attachment attachment);

    /**
     * The attachment is kept even if attach fails, so every later rebuild replays it again.
     */
    public void addAttachment (Attachment attachment) {
        this.attachments.add(attachment);
        attach(attachment);
    }

    public void clearAttachments () {
        this.attachments.clear();
    }

    public int getFramebufferId () {
        return framebufferId[0];
    }

    /**
     * Draw buffers come first, then attachments in the order they were added.
     */
    public void rebuild () {
        applyDrawBuffers();

        for (Attachment attachment : attachments) {
            attach(attachment);
        }
    }

    public void onResize (int width, int height) { }


    public void setTargetAndLevel (int target, int level) {
        this.target = target;
        this.level = level;
    }
    
    /**
     * Stores key as the target; the no-argument constructor leaves target and level at -1.
     */
    public FramebufferBase(int key, int level) {
        this.textures = new ArrayList<>();
        this.attachments = new ArrayList<>();
        setTargetAndLevel(key, level);
    }
}
