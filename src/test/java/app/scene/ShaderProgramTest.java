/*
 * Builds a CyririxEngine on Robolectric with the GlRecorder shadows in place of GLES and goes
 * through its ShaderManager: compiling and linking, binding, uploading uniforms, and the failure
 * paths. The recorder logs each GL call and stores uniform values per program handle. It can also
 * be told to fail links, so the tests read every result from it. A helper rebuilds the engine for
 * a chosen variant, which lets the same checks run on both variants.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.math.Matrix4;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.CyririxEngine;
import app.render.GlRecorder;

/**
 * The engine's shader manager compiles a vertex and a fragment shader under key_vert and
 * key_frag, links them, and the program then sets its uniforms once it is in use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlRecorder.class, GlRecorder.Gles30.class })
public class ShaderProgramTest {

    // One uniform and one attribute, so a_Position is the first and only attribute and sits at
    // location 0.
    static final String VERTEX = "uniform mat4 u_MVPMatrix; attribute vec4 a_Position; void main() {}";
    static final String FRAGMENT = "uniform vec4 v_Color; uniform float f_Fader; void main() {}";
    // a_Texture is declared second, which is why the tests expect it at location 1.
    static final String TEXTURED = "attribute vec4 a_Position; attribute vec2 a_Texture; void main() {}";

    CyririxEngine engine;

    @Before
    public void startEngine() {
        // Static recorder state, including the per-handle uniform values, is reset so nothing
        // carries over from another test.
        GlRecorder.clear();
        Context context = RuntimeEnvironment.getApplication();
        engine = new CyririxEngine(context);
        engine.createModules(context);
    }

    @Test
    public void programIsCompiledLinkedAndSetsItsUniforms() {
        ShaderManager shaders = engine.getShaderManager();
        ShaderProgram program = shaders.createProgram("menu", VERTEX, FRAGMENT);

        // createProgram stores its two shaders under the program name with _vert and _frag
        // appended.
        assertTrue(shaders.getShader("menu_vert").isCompiled());
        assertTrue(shaders.getShader("menu_frag").isCompiled());
        assertEquals(program, shaders.getProgram("menu"));
        assertNotEquals(0, program.getHandle());
        assertEquals(0, program.getAttributeLocation("a_Position"));

        shaders.useProgram(program);
        // The second call, on the program already in use, makes no GL call, as the count of 1
        // shows.
        shaders.useProgram(program);
        assertEquals(1, GlRecorder.calls("glUseProgram").size());

        program.setVec4("v_Color", new float[] { 1f, 0.5f, 0.25f, 1f });
        program.setFloat("f_Fader", 0.5f);
        program.setMatrix4("u_MVPMatrix", new Matrix4().translate(2f, 3f, 4f));
        // u_Missing is in neither shader, so nothing is recorded for it and the map keeps only 3
        // entries.
        program.setFloat("u_Missing", 9f);

        // values maps a program handle to the uniforms set on it, each as its floats joined by
        // commas.
        HashMap<String, String> set = GlRecorder.values.get(program.getHandle());
        assertEquals("1.0,0.5,0.25,1.0", set.get("v_Color"));
        assertEquals("0.5", set.get("f_Fader"));
        // libGDX Matrix4 is column-major, so translate(2, 3, 4) on the identity puts 2, 3 and 4 at
        // indices 12, 13 and 14.
        assertEquals("1.0,0.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,0.0,1.0,0.0,2.0,3.0,4.0,1.0", set.get("u_MVPMatrix"));
        assertEquals(3, set.size());
    }

    @Test
    public void shaderThatDoesNotCompileIsNotKept() {
        ShaderManager shaders = engine.getShaderManager();
        // A failed compile returns null and stores nothing, so the same name compiles afterwards.
        assertNull(shaders.compileFragmentShader("bad_frag", "#error broken"));
        assertNull(shaders.getShader("bad_frag"));
        assertTrue(shaders.compileFragmentShader("bad_frag", FRAGMENT).isCompiled());
    }

    @Test
    public void programWhoseShaderFailsCanBeMadeAgain() {
        ShaderManager shaders = engine.getShaderManager();
        // A failing vertex or fragment shader yields null and leaves the name "menu" free for the
        // next attempt.
        assertNull(shaders.createProgram("menu", "#error broken", FRAGMENT));
        assertNull(shaders.createProgram("menu", VERTEX, "#error broken"));
        assertNotEquals(0, shaders.createProgram("menu", VERTEX, FRAGMENT).getHandle());
    }

    // Replaces the engine field with a fresh engine, calling setVariant before createModules.
    ShaderProgram programOf(int variant, String vertex) {
        Context context = RuntimeEnvironment.getApplication();
        engine = new CyririxEngine(context);
        engine.setVariant(variant);
        engine.createModules(context);
        return engine.getShaderManager().createProgram("menu", vertex, FRAGMENT);
    }

    /** On both engine variants an attribute is found at its location, and one not in the shader at -1. */
    @Test
    public void attributeIsFoundAtItsLocation() {
        for (int variant = 1; variant <= 2; variant++) {
            ShaderProgram program = programOf(variant, TEXTURED);
            assertEquals(1, program.getAttributeLocation("a_Texture"));
            assertEquals(1, program.getAttributeIndex("a_Texture"));
            assertEquals(-1, program.getAttributeLocation("a_Normal"));
        }
    }

    /** On both engine variants validate fails when GL refuses the relink of the recompiled shaders. */
    @Test
    public void relinkThatFailsIsReported() {
        for (int variant = 1; variant <= 2; variant++) {
            ShaderProgram program = programOf(variant, VERTEX);
            assertTrue(program.validate());
            // Links fail until the flag is cleared, and it must be cleared before the next
            // variant's program is made.
            GlRecorder.linkFails = true;
            assertFalse(program.validate());
            GlRecorder.linkFails = false;
        }
    }
}
