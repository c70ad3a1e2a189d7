/*
 * Drives the scene, OBJ, TMX map and bitmap font loaders against test resources served by
 * RawContext, with GLES calls caught by GlRecorder, and inspects the render tree they fill. setUp
 * gives every test a fresh context, engine and scene. The loaders put a RenderQueue as the scene's
 * first child and append one RenderNode per loaded object, and node reads those nodes back by
 * index.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.CyririxEngine;
import app.mesh.MeshPart;
import app.render.GlRecorder;
import app.model.Mesh;
import app.model.MeshObject;
import app.render.RenderGroupNode;
import app.render.RenderNode;
import app.render.RenderQueue;
import app.sprite.SpriteModel;
import app.storage.CachedPage;
import app.storage.PageList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { GlRecorder.class, GlRecorder.Gles30.class })
public class LoadersTest {
	// These three are rebuilt for each test in setUp, so meshes and materials loaded by one test
	// never reach the next.
	RawContext context;
	CyririxEngine engine;
	RenderGroupNode scene;

	@Before
	public void setUp() {
		context = new RawContext(RuntimeEnvironment.getApplication());
		engine = context.engine();
		scene = new RenderGroupNode();
	}

	// Returns the item at index in the RenderQueue that is the scene's first child; the casts
	// throw ClassCastException if that child or item is of another kind.
	RenderNode node(int index) {
		return (RenderNode) ((RenderQueue) scene.getChild(0)).getItem(index);
	}

	@Test
	public void sceneLoaderReadsTheSceneAndItsBuffers() {
		assertTrue(new SceneLoader(context, engine).loadSceneFromRaw(context.raw("ui_scene"), null, scene));

		assertEquals(2, ((RenderQueue) scene.getChild(0)).getItemCount());
		MeshObject object = node(0).getMeshObject();
		CachedPage material = object.getMaterialGroup().pages.get(0);
		assertEquals("mat_1", material.getValue());
		assertEquals(1, material.payload.units.size());
		Mesh mesh = (Mesh) object.getGeometry();
		assertTrue(mesh.getVertexBuffer().isBuilt());
		// Capacity 3: the three indices of one triangle.
		assertEquals(3, mesh.getVertexBuffer().indexBuffer.capacity());
		// three vertices of position (3 floats) and texture coordinates (2 floats)
		assertEquals(15, mesh.getVertexBuffer().getVertexBuilder().getBuffer().limit());
		// With 5 floats per vertex, index 5 is the first float of the second vertex, its x.
		assertEquals(1f, mesh.getVertexBuffer().getVertexBuilder().getBuffer().get(5), 0f);
		// the octree reference shares the mesh and gave it one group of one triangle
		assertSame(mesh, node(1).getMeshObject().getGeometry());
		// A count of 1 against an index buffer of 3 shows that counts are in triangles, not
		// indices.
		assertEquals(1, mesh.getGroup(0).primitives.get(0).count);
	}

	/**
	 * The first octree node names mesh m_2, whose vertex buffer group was never loaded, before m_1,
	 * and a second node names m_1 again: both loaders go on past m_2, and each reference to m_1
	 * gets its node and gives the shared mesh its own primitive group.
	 */
	@Test
	public void sceneLoaderSkipsAnOctreeReferenceToAMissingMesh() {
		RenderGroupNode fromAssets = new RenderGroupNode();
		assertTrue(new SceneLoader(context, engine).loadSceneFromRaw(context.raw("ui_scene_refs"), null, scene));
		assertTrue(new SceneLoader(context, engine).loadSceneFromAssets("scenes", "ui_scene_refs.xml", null, fromAssets));

		// The raw-resource path and the asset path must give the same shape, so the checks run
		// over each result in turn.
		for (RenderGroupNode loaded : new RenderGroupNode[] { scene, fromAssets }) {
			RenderQueue queue = (RenderQueue) loaded.getChild(0);
			assertEquals(2, queue.getItemCount());
			Mesh mesh = (Mesh) ((RenderNode) queue.getItem(0)).getMeshObject().getGeometry();
			assertSame(mesh, ((RenderNode) queue.getItem(1)).getMeshObject().getGeometry());
			assertEquals(2, mesh.getGroupCount());
			assertEquals(1, mesh.getGroup(1).primitives.size());
		}
	}

	@Test
	public void objLoaderReadsAModelIntoANode() {
		PageList materials = new PageList();
		materials.pages.add(new CachedPage());
		ObjMeshLoader loader = new ObjMeshLoader(context, engine);

		assertTrue(loader.loadObj("models", "ui_model.obj", materials, scene));

		// getMeshes returns the very node placed in the scene, not a copy.
		assertSame(loader.getMeshes().get(0), node(0));
		Mesh mesh = (Mesh) node(0).getMeshObject().getGeometry();
		// position, normal, texture: 8 floats for each of the 3 vertices; v is flipped
		assertEquals(24, mesh.getVertexBuffer().getVertexBuilder().getBuffer().limit());
		// Index 7 is the last of the first vertex's 8 floats, its v.
		assertEquals(1f, mesh.getVertexBuffer().getVertexBuilder().getBuffer().get(7), 0f);
		assertEquals(1, mesh.getGroup(0).primitives.get(0).count);
	}

	@Test
	public void objLoaderDrawsEachMaterialWithItsOwnFaces() {
		PageList materials = new PageList();
		materials.pages.add(new CachedPage());
		assertTrue(new ObjMeshLoader(context, engine).loadObj("models", "ui_materials.obj", materials, scene));

		// usemtl Cloth, Metal, Cloth: Cloth's range (2 faces from 0) holds faces 1 and 3, Metal's face 2
		Mesh mesh = (Mesh) node(0).getMeshObject().getGeometry();
		short[] indices = new short[9];
		// duplicate reads through its own position, so the mesh's buffer position is left
		// untouched.
		mesh.getVertexBuffer().indexBuffer.duplicate().get(indices);
		// Faces are regrouped by material: Cloth's two faces come first as indices 0 to 5, and
		// Metal's face follows at 6 to 8.
		assertEquals("[0, 1, 2, 1, 2, 0, 2, 1, 0]", java.util.Arrays.toString(indices));
		assertEquals(2, mesh.getGroup(0).primitives.get(0).count);
		// offset counts indices while count counts faces: Metal starts after Cloth's 2 faces of 3
		// indices each, at 6.
		assertEquals(6, mesh.getGroup(1).primitives.get(0).offset);
	}

	@Test
	public void mapLoaderReadsATmxMapIntoANode() {
		RenderNode node = new MapLoader(context, engine).loadRaw(context.raw("ui_map"), null, scene, 800, 480);

		assertSame(node, node(0));
		SpriteModel model = (SpriteModel) node.getMeshObject();
		assertEquals(2, model.map.layers.get(0).tiles.size());
		assertEquals("uitex_MAT", model.getCurrentPage().getValue());
		// two tile quads; the second tile is the right half of the image
		MeshPart part = (MeshPart) model.getGeometry();
		// Each quad has 6 vertices of 5 floats, so two quads give 60.
		assertEquals(2 * 6 * 5, part.getGeometry().getVertexBuilder().getBuffer().limit());
		// 30 + 3 is the fourth float, the u, of the second quad's first vertex; 0.5 places it at
		// the middle of the image.
		assertEquals(0.5f, part.getGeometry().getVertexBuilder().getBuffer().get(30 + 3), 0f);
	}

	@Test
	public void mapLoadedTwiceSharesItsMaterial() {
		RenderNode first = new MapLoader(context, engine).loadRaw(context.raw("ui_map"), null, scene, 800, 480);
		RenderNode second = new MapLoader(context, engine).loadRaw(context.raw("ui_map"), null, scene, 800, 480);
		// The same page object, not merely an equal one, so the second load reuses the material
		// the first registered in the engine.
		assertSame(first.getMeshObject().getCurrentPage(), second.getMeshObject().getCurrentPage());
	}

	@Test
	public void brokenFontReportsFailureAndStaysUnready() {
		assertFalse(new BitmapFontLoader(context, engine).loadFont(context.raw("ui_font_broken")));
		// getFont("Broken") still returns a font here, and it must not be ready after the failed
		// load.
		assertFalse(engine.getFontRegistry().getFont("Broken").isReady());
	}
}
