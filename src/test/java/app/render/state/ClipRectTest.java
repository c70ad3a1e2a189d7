/*
 * Drives the engine's CommandHandler on a 400 by 200 surface with a 200 by 100 camera and reads
 * back, through the GlRecorder shadow, the GL calls each submitted state command makes. Setup
 * begins the handler and sets the camera, then empties the log, so each assertion sees only the
 * calls of the commands its own test submits.
 */
package app.render.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES20;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.camera.GameCamera;
import app.config.CyririxEngine;
import app.render.GlRecorder;

/**
 * A clip rectangle in world units becomes a scissor box in pixels of the engine's surface,
 * measured from the camera's lower-left corner; a rectangle wholly outside the camera pauses
 * drawing until a clip-off. The other state commands go through the same handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlRecorder.class, GlRecorder.Gles30.class })
public class ClipRectTest {

    CommandHandler handler;

    @Before
    public void startFrame() {
        // GlRecorder keeps its state in static fields that outlive a test, so they are reset
        // before a new engine makes any calls.
        GlRecorder.clear();
        Context context = RuntimeEnvironment.getApplication();
        CyririxEngine engine = new CyririxEngine(context);
        engine.createModules(context);
        engine.setSize(400, 200);
        handler = engine.getCommandHandler();
        handler.begin();
        GameCamera camera = new GameCamera(200, 100);
        handler.setCamera(camera);
        GlRecorder.log.clear();
    }

    @Test
    public void clipRectBecomesScissorBox() {
        assertTrue(handler.submit(new ClipRect(-50f, -25f, 100f, 50f, 1)));
        // 400 by 200 pixels over a 200 by 100 camera is 2 px per unit, with the lower-left corner
        // at (-100, -50): x = (-50 + 100) * 2 = 100, y = (-25 + 50) * 2 = 50, width 100 * 2 = 200,
        // height 50 * 2 = 100.
        assertEquals(Arrays.asList("glEnable " + GLES20.GL_SCISSOR_TEST, "glScissor 100 50 200 100"), GlRecorder.log);
        assertFalse(handler.isPaused());
    }

    @Test
    public void clipRectOutsideTheCameraPausesUntilClipOff() {
        // x = 150 lies past the camera's right edge at 100, so no pixel of the rectangle shows and
        // no scissor call is made.
        handler.submit(new ClipRect(150f, 0f, 10f, 10f, 1));
        assertTrue(handler.isPaused());
        assertTrue(GlRecorder.log.isEmpty());

        // The argument-free ClipRect is the clip-off that resumes drawing.
        handler.submit(new ClipRect());
        assertFalse(handler.isPaused());
        assertEquals(Arrays.asList("glDisable " + GLES20.GL_SCISSOR_TEST), GlRecorder.log);
    }

    /** CullFace(face 0, toggle 1): culling on, for back faces. */
    @Test
    public void cullFaceCommandCullsTheGivenFace() {
        assertTrue(handler.submit(new CullFace(0, 1)));
        assertEquals(Arrays.asList("glEnable " + GLES20.GL_CULL_FACE, "glCullFace " + GLES20.GL_BACK), GlRecorder.log);
    }
}
