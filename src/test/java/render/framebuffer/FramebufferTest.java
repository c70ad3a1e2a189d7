/*
 * Checks the GL calls the framebuffer module makes, as recorded into a log by GlRecorder's shadows
 * of GLES20 and GLES30. make builds an engine for a variant and gives it a no-op GL10. It then
 * creates a framebuffer named shadow, attaches texture 42 to colour attachment 0 and makes it
 * current. bindAndRelease submits two ObjectCommands and expects a bind to the framebuffer, then a
 * bind to 0. Variant 2 adds a glDrawBuffers call between the first two binds.
 */
package render.framebuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.CyririxEngine;
import app.render.GlRecorder;
import app.render.state.ObjectCommand;
import gl.texture.Texture;

/**
 * A framebuffer with one colour texture, made by the engine's framebuffer module on each engine
 * variant (1: GLES 2, 2: GLES 3) and bound and released through render commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlRecorder.class, GlRecorder.Gles30.class })
public class FramebufferTest {

    CyririxEngine engine;
    Texture texture;

    @Before
    public void clearGl() {
        GlRecorder.clear();
        texture = new Texture();
        // The texture's id is set by hand so 42 appears in the recorded attach call.
        texture.textureId = 42;
    }

    FramebufferBase make(int variant) {
        Context context = RuntimeEnvironment.getApplication();
        engine = new CyririxEngine(context);
        engine.setVariant(variant);
        engine.createModules(context);
        // Every GL10 call on this proxy returns null, so only the GLES shadows record anything.
        engine.initGl((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> null));

        FramebufferManager frames = engine.getFramebufferManager();
        FramebufferBase fb = frames.createFramebuffer("shadow");
        // A second create with a name already in use returns null, so names are unique within the
        // manager.
        assertNull(frames.createFramebuffer("shadow"));
        fb.attachTexture(0, texture, 0);
        // The log is cleared before makeCurrent, yet the tests still find glGenFramebuffers and
        // the attach in it. So create and attach are only issued to GL once makeCurrent runs.
        GlRecorder.log.clear();
        assertTrue(frames.makeCurrent(fb));
        assertTrue(frames.isBound());
        return fb;
    }

    void bindAndRelease(FramebufferBase fb) {
        // Starts from the default framebuffer so both recorded binds come from the commands.
        engine.getFramebufferManager().unbind();
        GlRecorder.log.clear();
        // An ObjectCommand holding a framebuffer binds it; one holding none binds framebuffer 0.
        engine.getCommandHandler().submit(new ObjectCommand(fb));
        engine.getCommandHandler().submit(new ObjectCommand());
        // calls filters the log down to the named functions, in order.
        assertEquals(Arrays.asList("glBindFramebuffer " + fb.getFramebufferId(), "glBindFramebuffer 0"), GlRecorder.calls("glBindFramebuffer"));
    }

    @Test
    public void gles2FramebufferGetsItsColourTexture() {
        FramebufferBase fb = make(1);
        int id = fb.getFramebufferId();
        String colour = "glFramebufferTexture2D " + GLES20.GL_COLOR_ATTACHMENT0 + " " + GLES20.GL_TEXTURE_2D + " 42 0";
        // On GLES 2 the calls are generate, bind, bind again, then the colour attach of texture 42
        // at level 0.
        assertEquals(Arrays.asList("glGenFramebuffers " + id, "glBindFramebuffer " + id, "glBindFramebuffer " + id, colour), GlRecorder.log);
        bindAndRelease(fb);
    }

    @Test
    public void gles3FramebufferGetsItsColourTextureAndDrawBuffer() {
        FramebufferBase fb = make(2);
        int id = fb.getFramebufferId();
        String colour = "glFramebufferTexture2D " + GLES20.GL_COLOR_ATTACHMENT0 + " " + GLES20.GL_TEXTURE_2D + " 42 0";
        // On GLES 3, glDrawBuffers with colour attachment 0 follows the first bind and precedes
        // the second bind and the attach.
        assertEquals(Arrays.asList("glGenFramebuffers " + id, "glBindFramebuffer " + id,
                "glDrawBuffers [" + GLES30.GL_COLOR_ATTACHMENT0 + "]", "glBindFramebuffer " + id, colour), GlRecorder.log);
        bindAndRelease(fb);
    }

    /** On both variants a texture attached while the default framebuffer is bound goes to this framebuffer. */
    @Test
    public void textureAttachedLaterGoesToItsFramebuffer() {
        for (int variant = 1; variant <= 2; variant++) {
            FramebufferBase fb = make(variant);
            engine.getFramebufferManager().unbind();
            GlRecorder.log.clear();
            // Level 1 tells this attach apart from the one in make. Although the default
            // framebuffer is bound, the module binds this framebuffer before attaching.
            fb.attachTexture(0, texture, 1);
            String colour = "glFramebufferTexture2D " + GLES20.GL_COLOR_ATTACHMENT0 + " " + GLES20.GL_TEXTURE_2D + " 42 1";
            assertEquals(Arrays.asList("glBindFramebuffer " + fb.getFramebufferId(), colour), GlRecorder.calls("glBindFramebuffer", "glFramebufferTexture2D"));
        }
    }
}
