/*
 * GLES 2.0 manager: the draw buffer limit is fixed at one, new framebuffers are Gles20Framebuffer
 * instances registered under their key, and unbinding returns to boundId.
 */
package render.framebuffer;

import android.content.Context;
import android.opengl.GLES20;

import app.config.CyririxEngine;

public class Gles20FramebufferManager extends FramebufferManager {

    public Gles20FramebufferManager(Context context, CyririxEngine engine) {
        super(context, engine);
    }


    /**
     * No GL query is made here; boundId 0 is the default framebuffer.
     */
    public void initLimits () {
        if (this.maxDrawBuffers == -1) {
            this.maxDrawBuffers = 1;
        }

        if (this.boundId == -1) {
            this.boundId = 0;
        }
    }
    
    /**
     * Returns null when the key is taken, so an existing framebuffer is never replaced this way.
     */
    public FramebufferBase createFramebuffer (String key) {
        if (find(key) != null) {
            return null;
        }

        FramebufferBase base = new Gles20Framebuffer();
        base.setValue(key);
        applyTag(base);
        return base;
    }

    public void unbind () {
        if (current != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, boundId);
            current = null;
        }
    }
}
