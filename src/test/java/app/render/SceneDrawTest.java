/*
 * Builds an engine whose shader, material and indexed triangle mesh run on GlRecorder, renders
 * scene graphs through GlRendererGroup and GroupRenderer, and checks the GL calls and uniform
 * values recorded. buildScene resets the recorder, creates the program, page, part and camera, and
 * clears the log again so that setup calls stay out of the assertions. The batch and client-array
 * tests replace root but reuse the program, page, part and camera.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.opengl.GLES20;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.camera.GameCamera;
import app.config.CyririxEngine;
import app.geometry.Primitive;
import app.geometry.PrimitiveGroup;
import app.graphics.buffer.AttributeBuffer;
import app.graphics.buffer.ColorBuffer;
import app.graphics.buffer.IndexBuffer;
import app.graphics.buffer.VertexBuffer;
import app.mesh.Asset;
import app.mesh.MeshPart;
import app.model.Mesh;
import app.model.MeshObject;
import app.render.state.ClearColor;
import app.render2.GroupRenderer;
import app.render2.RenderGroup;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.storage.PageList;
import gl.texture.Texture;
import gl.texture.TextureUnit;

/**
 * A scene of a clear-colour command, a mesh met before any camera, a camera node and a textured
 * mesh, drawn by both render groups: the command is applied first, the mesh before the camera is
 * skipped, and the other mesh is drawn once with its page's program and texture, the camera's
 * view-projection and its own offset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlRecorder.class, GlRecorder.Gles30.class })
public class SceneDrawTest {

    // The recorder derives locations from these declarations, so every name the renderer looks up
    // must be declared here, and their order sets the locations.
    static final String VERTEX = "uniform mat4 u_MVPMatrix; uniform mat4 u_LocalMatrix; uniform vec3 u_Offset; uniform vec2 u_TOffset;"
            + " attribute vec4 a_Position; attribute vec2 a_Texture; void main() {}";
    static final String FRAGMENT = "uniform sampler2D s_Texture; uniform float f_Fader; void main() {}";

    CyririxEngine engine;
    ShaderProgram program;
    GameCamera camera;
    RenderGroupNode root;
    MeshPart part;
    CachedPage page;

    @Before
    public void buildScene() {
        // GlRecorder keeps ids, maps and the log in static fields, so state left by earlier tests
        // is reset first.
        GlRecorder.clear();
        Context context = RuntimeEnvironment.getApplication();
        engine = new CyririxEngine(context);
        engine.createModules(context);
        engine.setSize(800, 400);

        program = engine.getShaderManager().createProgram("scene", VERTEX, FRAGMENT);
        Texture texture = new Texture();
        // 77 lets the binding be recognised in the log as glBindTexture 77.
        texture.textureId = 77;
        page = engine.getMaterialManager().createMaterial("sceneMat", program, new TextureUnit(texture, 0));

        part = engine.getMeshFactory().createMesh("triangle");
        part.getGeometry().getAttributes().addAttribute("V", 1, 4, 3);
        part.getGeometry().getAttributes().addAttribute("T", 4, 4, 2);
        part.getGeometry().getVertexBuilder().allocate(3 * part.getGeometry().getAttributes().getVertexSize());
        // Three vertices of x, y, z, u, v: (0,0,0) with uv (0,0), (1,0,0) with (1,0), and (0,1,0)
        // with (0,1).
        for (float f : new float[] { 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1 }) {
            part.getGeometry().getVertexBuilder().put(f);
        }
        part.getGeometry().getVertexBuilder().finish();
        part.getGeometry().indexBuffer = java.nio.ShortBuffer.wrap(new short[] { 0, 1, 2 });
        part.getGeometry().build();
        // This translation of 1, 2, 3 is what the draw must send as u_Offset.
        part.translation[0] = 1f;
        part.translation[1] = 2f;
        part.translation[2] = 3f;

        camera = new GameCamera(20, 10);
        // Centred at x 5, the 20-wide view spans world x -5 to 15.
        camera.position.set(5f, 0f, 30f);

        root = new RenderGroupNode();
        root.addNode(new DataNode(new ClearColor(0.25f, 0.5f, 0.75f, 1f)));
        // This node comes before the SceneNode, so no camera is known when it is met and the
        // renderer skips it.
        root.addNode(engine.getRenderNodeFactory().createRenderNode(part, page));
        root.addNode(new SceneNode(camera));
        // A second node on the same part and page, the only one expected to draw.
        root.addNode(engine.getRenderNodeFactory().createRenderNode(part, page));
        // Drops the setup calls so the assertions see only the render pass.
        GlRecorder.log.clear();
    }

    void assertDrawnOnce(RenderGroup group) {
        group.renderChildren(null, engine, root);

        // Filtering to these four calls keeps state calls such as glEnable or glBindBuffer out of
        // the order check.
        List<String> calls = GlRecorder.calls("glClearColor", "glUseProgram", "glBindTexture", "glDrawElements");
        // Exactly one draw: a second glDrawElements would mean the node before the camera was
        // drawn too.
        assertEquals(Arrays.asList("glClearColor 0.25 0.5 0.75 1.0", "glUseProgram " + program.getHandle(),
                "glBindTexture 77", "glDrawElements " + GLES20.GL_TRIANGLES + " 3 0"), calls);

        StringBuilder mvp = new StringBuilder();
        // Builds the expected text the same way GlRecorder.floats does, so the whole matrix is
        // compared as one string.
        for (float f : camera.viewProjection.getValues()) mvp.append(mvp.length() == 0 ? "" : ",").append(f);
        assertEquals(mvp.toString(), GlRecorder.values.get(program.getHandle()).get("u_MVPMatrix"));
        assertEquals("1.0,2.0,3.0", GlRecorder.values.get(program.getHandle()).get("u_Offset"));
        // s_Texture receives 0, the number passed to TextureUnit.
        assertEquals("0", GlRecorder.values.get(program.getHandle()).get("s_Texture"));
        // The camera 20 x 10 wide centred at x 5 maps world x 15 to the right edge.
        assertEquals(1f, new com.badlogic.gdx.math.Vector3(15f, 0f, 0f).prj(camera.viewProjection).x, 1e-5f);
    }

    @Test
    public void glRendererGroupDrawsTheSceneInOrder() {
        assertDrawnOnce(new GlRendererGroup());
    }

    @Test
    public void groupRendererDrawsTheSceneInOrder() {
        assertDrawnOnce(new GroupRenderer());
    }

    /**
     * A batch mesh draws each primitive group with the page its materialIndex picks, and every
     * group feeds its texture coordinates to a_Texture and releases that same attribute.
     */
    @Test
    public void batchMeshDrawsEachGroupWithItsPage() {
        PageList pages = engine.getMaterialManager().createList("cards");
        for (int id : new int[] { 88, 99 }) {
            Texture texture = new Texture();
            texture.textureId = id;
            pages.pages.add(engine.getMaterialManager().createMaterial("card" + id, program, new TextureUnit(texture, 0)));
        }
        Mesh batch = new Mesh();
        batch.setVertexBuffer(part.getGeometry());
        for (int g = 0; g < 2; g++) {
            PrimitiveGroup group = new PrimitiveGroup();
            // Group 0 takes page 1 (texture 99) and group 1 takes page 0 (texture 88), so the draw
            // order follows the groups, not the pages.
            group.materialIndex = 1 - g;
            Primitive range = new Primitive();
            range.count = 1;
            // offset counts indices, and the renderer passes it to GL in bytes: 3 short indices
            // become offset 6 in the log.
            range.offset = 3 * g;
            group.primitives.add(range);
            batch.addPrimitiveGroup(group);
        }
        root = new RenderGroupNode();
        root.addNode(new SceneNode(camera));
        // The MeshObject takes the whole PageList here, not a single page.
        root.addNode(new RenderNode(new MeshObject(batch, pages)));

        new GroupRenderer().renderChildren(null, engine, root);

        // The location the recorder gave a_Texture from its place in VERTEX.
        int texcoord = program.getAttributeLocation("a_Texture");
        // glUseProgram appears once because both pages share the program, while the texture
        // binding and the enable and disable of a_Texture repeat for each group.
        assertEquals(Arrays.asList("glUseProgram " + program.getHandle(), "glBindTexture 99",
                "glEnableVertexAttribArray " + texcoord, "glDrawElements " + GLES20.GL_TRIANGLES + " 3 0",
                "glDisableVertexAttribArray " + texcoord, "glBindTexture 88", "glEnableVertexAttribArray " + texcoord,
                "glDrawElements " + GLES20.GL_TRIANGLES + " 3 6", "glDisableVertexAttribArray " + texcoord),
                GlRecorder.calls("glUseProgram", "glBindTexture", "glDrawElements", "glEnableVertexAttribArray " + texcoord,
                        "glDisableVertexAttribArray " + texcoord));
    }

    /**
     * A client-array quad (4 vertices, 6 indices) is drawn by its indices in both render groups;
     * its buffers, one a colour given only by setColor, are released after.
     */
    @Test
    public void clientArrayQuadIsDrawnByItsIndices() {
        Asset quad = new Asset();
        VertexBuffer corners = new VertexBuffer();
        // Four corners of a unit square at z 0, three floats each.
        corners.loadWithThree(new float[] { 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0 });
        quad.buffers.add(corners);
        ColorBuffer tint = new ColorBuffer();
        tint.setColor(1f, 0.5f, 0.25f, 1f);
        quad.buffers.add(tint);
        quad.indexBuffer = new IndexBuffer();
        // Two triangles that share the diagonal from 0 to 2.
        quad.indexBuffer.copyShorts(new short[] { 0, 1, 2, 0, 2, 3 });
        root = new RenderGroupNode();
        root.addNode(new SceneNode(camera));
        root.addNode(new RenderNode(new MeshObject(quad, page)));

        // Both groups render the same root in turn, so two identical draws are expected.
        new GlRendererGroup().renderChildren(null, engine, root);
        new GroupRenderer().renderChildren(null, engine, root);

        // client in place of an offset shows the indices were passed from memory rather than from
        // a bound buffer.
        String drawn = "glDrawElements " + GLES20.GL_TRIANGLES + " 6 client";
        assertEquals(Arrays.asList(drawn, drawn), GlRecorder.calls("glDrawElements", "glDrawArrays"));
        // Releases every buffer of the asset once both renders are done.
        for (AttributeBuffer buffer : quad.buffers) buffer.release();
    }
}
