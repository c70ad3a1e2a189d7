/*
 * GLES 3.0 manager that reads the draw buffer limit from the driver once, creates
 * Gles30Framebuffer instances under unused keys, and restores boundId on unbind.
 */
package render.framebuffer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;

import app.config.CyririxEngine;

public class Gles30FramebufferManager extends FramebufferManager {

    public Gles30FramebufferManager(Context context, CyririxEngine engine) {
        super(context, engine);
    }


    /**
     * Needs a current GL context; the query runs only while the limit is still -1, so later calls
     * keep the first value.
     */
    public void initLimits () {
        if (this.maxDrawBuffers == -1) {
            int[] arr = new int[1];
            // The draw-buffer limit, which can differ from the color-attachment limit.
            GLES20.glGetIntegerv(GLES30.GL_MAX_DRAW_BUFFERS, arr, 0);
            this.maxDrawBuffers = arr[0];
        }

        // 0 is the default framebuffer, which is where unbind returns.
        if (this.boundId == -1) {
            this.boundId = 0;
        }
    }

    /**
     * Returns null when the key is already registered.
     */
    public FramebufferBase createFramebuffer (String key) {
        if (find(key) != null) {
            return null;
        }

        FramebufferBase base = new Gles30Framebuffer();
        base.setValue(key);
        applyTag(base);
        return base;
    }

    /**
     * Does nothing when no framebuffer is current, which avoids a redundant GL bind.
     */
    public void unbind () {
        if (current != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, boundId);
            current = null;
        }
    }
}
