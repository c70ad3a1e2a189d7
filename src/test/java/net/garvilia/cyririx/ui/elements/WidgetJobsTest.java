/*
 * Loads the widgets of a raw XML layout through WidgetLoader into a RenderGroupNode, in the
 * layout's order: 0 image, 1 toggle, 2 press button, 3 atlas button, 4 text label, 5 slider, 6
 * knob, 7 stick, 8 VU meter. Each test drives a widget by touches at layout coordinates or by its
 * per-frame step method. It then reads the result from mesh params, vertex buffers, offsets,
 * angles or translations. A multi-material button and a piano keyboard are built by hand and
 * styled into the same scene.
 */
package net.garvilia.cyririx.ui.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.nio.ShortBuffer;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.CyririxEngine;
import app.loader.RawContext;
import app.loader.WidgetLoader;
import app.render.RenderGroupNode;
import app.render.RenderQueue;
import app.storage.CachedPage;
import app.widget.UiElement;

/**
 * The widgets of src/test/resources/raw/ui_layout.xml, laid out 1:1 on an 800x480 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetJobsTest {
	RawContext context;
	CyririxEngine engine;
	RenderGroupNode scene;
	ArrayList<UiElement> widgets;

	@Before
	public void loadLayout() {
		context = new RawContext(RuntimeEnvironment.getApplication());
		engine = context.engine();
		scene = new RenderGroupNode();
		// 800 by 480 is the screen size the layout is placed on.
		widgets = new WidgetLoader(context, engine).loadWidgets(context.raw("ui_layout"), null, scene, 800, 480);
	}

	@Test
	public void textLabelShowsNewText() {
		TCUIBaseText label = (TCUIBaseText) widgets.get(4);
		assertTrue(engine.getFontRegistry().getFont("UiFace").isReady());
		// Each glyph writes 6 vertices of 5 floats, so the label's starting two-glyph text fills 2
		// * 6 * 5 = 60 floats.
		assertEquals(2 * 6 * 5, label.getMesh().getGeometry().getVertexBuilder().getBuffer().limit());

		label.setText("ABC");
		label.refreshMesh(engine);

		// Three glyphs fill 90 floats. Index 2 * 30 + 3 = 63 is float 3 of the third glyph's first
		// vertex, its u.
		assertEquals(3 * 6 * 5, label.getMesh().getGeometry().getVertexBuilder().getBuffer().limit());
		// third glyph 'C' starts at u = 40/256
		assertEquals(40f / 256f, label.getMesh().getGeometry().getVertexBuilder().getBuffer().get(2 * 30 + 3), 1e-6f);

		// a line break writes no vertices: every index still names one of the two glyphs' vertices
		label.setText("A\nB");
		label.refreshMesh(engine);
		// Two glyphs give 2 * 6 = 12 vertices, so every valid index is below 12.
		ShortBuffer indices = label.getMesh().getGeometry().indexBuffer;
		for (int i = 0; i < indices.limit(); i++)
			assertTrue(indices.get(i) < 2 * 6);
	}

	@Test
	public void toggleButtonFlipsOnEachTouch() {
		TCUIButton toggle = (TCUIButton) widgets.get(1);
		// The toggle flips on ACTION_DOWN alone, and the ACTION_UP between downs changes nothing;
		// params[0] is 0.5 when checked and 0 when not.
		toggle.onTouch(MotionEvent.ACTION_DOWN, 50, 350);
		assertTrue(toggle.checked);
		assertEquals(0.5f, toggle.mesh.params[0], 0f);
		toggle.onTouch(MotionEvent.ACTION_UP, 50, 350);
		toggle.onTouch(MotionEvent.ACTION_DOWN, 50, 350);
		assertFalse(toggle.checked);
		assertEquals(0f, toggle.mesh.params[0], 0f);
		// A down at (500, 10) falls outside the toggle and leaves it as it was.
		toggle.onTouch(MotionEvent.ACTION_DOWN, 500, 10);
		assertFalse(toggle.checked);
	}

	@Test
	public void pressButtonIsOnWhileHeld() {
		TCUIPressButton press = (TCUIPressButton) widgets.get(2);
		// Unlike the toggle, the press button is checked only between a down and an up.
		press.onTouch(MotionEvent.ACTION_DOWN, 150, 350);
		assertTrue(press.checked);
		assertEquals(0.5f, press.mesh.params[0], 0f);
		press.onTouch(MotionEvent.ACTION_UP, 150, 350);
		assertFalse(press.checked);
		assertEquals(0f, press.mesh.params[0], 0f);
	}

	@Test
	public void atlasButtonTogglesItsAtlasCell() {
		TCUIAtlasButton atlas = (TCUIAtlasButton) widgets.get(3);
		atlas.onTouch(MotionEvent.ACTION_DOWN, 250, 350);
		assertTrue(atlas.toggled);
		assertEquals(0.5f, atlas.model.params[0], 0f);
		// params[1] is 0.5 after setToggled(true) and drops to 0 once the button is disabled.
		atlas.setToggled(true);
		assertEquals(0.5f, atlas.model.params[1], 0f);
		atlas.setEnabled(false);
		assertEquals(0f, atlas.model.params[1], 0f);
		assertFalse(atlas.isEnabled());
		// a disabled button keeps its state when touched
		atlas.onTouch(MotionEvent.ACTION_UP, 250, 350);
		atlas.onTouch(MotionEvent.ACTION_DOWN, 250, 350);
		assertTrue(atlas.toggled);
	}

	/** A touch toggles the button to its pressed look; a touch while it is disabled is ignored. */
	@Test
	public void multiMaterialButtonTogglesOnlyWhileEnabled() {
		// Size and all three materials are set before applyStyle, which makes the renderable whose
		// current page the asserts read.
		TCUIMultiMaterialButton button = new TCUIMultiMaterialButton("multi");
		button.size.set(100, 50);
		button.currentMaterial = button.normalMaterial = new CachedPage();
		button.pressedMaterial = new CachedPage();
		button.disabledMaterial = new CachedPage();
		button.applyStyle(engine, scene);

		button.setEnabled(false);
		// 0 and 1 are the values of MotionEvent.ACTION_DOWN and ACTION_UP.
		button.onTouch(0, 10, 10);
		button.onTouch(1, 10, 10);
		button.setEnabled(true);
		assertFalse(button.toggled);
		assertSame(button.normalMaterial, button.renderable.getMeshObject().getCurrentPage());

		button.onTouch(0, 10, 10);
		assertTrue(button.toggled);
		assertSame(button.pressedMaterial, button.renderable.getMeshObject().getCurrentPage());
	}

	@Test
	public void sliderBarMovesAndBounces() {
		TCUISlider slider = (TCUISlider) widgets.get(5);
		Vector3 at = new Vector3();
		// Each animate adds step to offset; three calls from the start give 3.
		for (int i = 0; i < 3; i++)
			slider.animate();
		assertEquals(3f, slider.offset, 0f);
		// drawn at the previous offset, 2 right of the slider's centre x 110
		assertEquals(112f, slider.barMesh.transform.getTranslation(at).x, 1e-4f);
		for (int i = 0; i < 100; i++)
			slider.animate();
		// After 100 more steps the offset is at or below 100 with a negative step, so it has
		// turned back.
		assertTrue(slider.offset <= 100f && slider.step < 0);
	}

	@Test
	public void knobSpinsItsBar() {
		TCUIKnob knob = (TCUIKnob) widgets.get(6);
		float before = knob.angle;
		knob.spin();
		assertNotEquals(before, knob.angle, 0f);
		// The angle stays within -140..140.
		assertTrue(Math.abs(knob.angle) <= 140f);
	}

	@Test
	public void stickBarFollowsItsRatio() {
		TCUIStick stick = (TCUIStick) widgets.get(7);
		// widget 500..600 x 120..180
		stick.setRatio(0.5f, -0.5f);
		stick.updateBarOffset();
		// Centre (550, 150) and half sizes 50 and 30 give x = 550 + 0.5 * 50 = 575 and y = 150 -
		// 0.5 * 30 = 135.
		assertEquals(575f, stick._barNode.translation[0], 0f);
		assertEquals(135f, stick._barNode.translation[1], 0f);
	}

	/** Laid out into a render queue: the bar is drawn (transform + translation) at its ratio. */
	@Test
	public void stickFromAQueueLayoutDrawsItsBarAtItsRatio() {
		WidgetLoader loader = new WidgetLoader(context, engine);
		// The same layout is placed into a RenderQueue instead of a node tree.
		TCUIStick stick = (TCUIStick) loader.loadWidgetsWith(context.raw("ui_layout"), null, new RenderQueue(), 800, 480).get(7);
		stick.setRatio(0.5f, -0.5f);
		stick.updateBarOffset();
		// The bar's x is split here between its transform and its translation, and only their sum
		// is 575.
		assertEquals(575f, stick._barNode.transform.getTranslation(new Vector3()).x + stick._barNode.translation[0], 0f);
	}

	@Test
	public void vuMeterNeedleSwingsToALevel() {
		TCUIVUMeter vu = (TCUIVUMeter) widgets.get(8);
		vu.swingBar();
		// One swing puts the needle at -44; 200 more keep it within -45..45.
		assertEquals(-44f, vu.angle, 0f);
		for (int i = 0; i < 200; i++)
			vu.swingBar();
		assertTrue(vu.angle >= -45f && vu.angle <= 45f);
	}

	@Test
	public void pianoKeyLightsOnTouch() {
		TCUIPianoKeyboard piano = new TCUIPianoKeyboard("piano");
		piano.initKeys(new Vector2(40, 100), new Vector2(0, 0), new Vector2(16, 40), 1, 0);
		CachedPage page = new CachedPage();
		// One page serves all four materials; only the key meshes' params are checked.
		piano.setMaterials(new CachedPage[] { page, page, page, page });
		piano.applyStyle(engine, scene);

		// A down at (60, 10) lights key 1. A down at (40, 90) moves the light to key 7 and darkens
		// key 1, and the up there darkens key 7.
		piano.onTouch(0, 60, 10);
		assertEquals(0.5f, piano.keyMeshes.get(1).params[0], 0f);
		piano.onTouch(0, 40, 90);
		assertEquals(0f, piano.keyMeshes.get(1).params[0], 0f);
		assertEquals(0.5f, piano.keyMeshes.get(7).params[0], 0f);
		piano.onTouch(1, 40, 90);
		assertEquals(0f, piano.keyMeshes.get(7).params[0], 0f);
	}

	@Test
	public void imageChangesItsMaterial() {
		TCUIImageRel image = (TCUIImageRel) widgets.get(0);
		CachedPage other = new CachedPage();
		image.setMaterial(other);
		assertSame(other, image.getMaterial());
		// setMaterial also passes the page on to the mesh of the image's first child.
		assertSame(other, image.getChild(0).getMeshObject().getCurrentPage());
	}
}
