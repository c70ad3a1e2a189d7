/*
 * Drives the launcher Activity through AppRun, which builds it, relays the GL thread's surface and
 * frame calls, and sends taps to its view, then checks the engine the Activity owns. The first
 * test follows one whole lifecycle. Creation publishes the engine on the application and starts
 * it. Surface and frame calls size it and show the menu, a tap changes the menu's state, and pause
 * then stop-destroy halt the engine and tear it down. The other two tests start already sized and
 * each check one path: the ETC1 texture load and the view's touch listener reset.
 */
package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import app.config.CyririxEngine;
import net.garvilia.cyririx.core.TCBaseGLSurfaceView;

/**
 * The start: the launcher Activity through its lifecycle, the engine's frames as the GL thread
 * runs them, and a touch on the view.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherActivityRunsTheEngine() {
		AppRun app = new AppRun();
		CyririxEngine engine = app.activity.engine;
		// The Activity and the application hold the same engine object, so code reaching it
		// through either sees one state.
		assertSame(engine, ((APApp) app.activity.getApplication()).getEngine());
		assertTrue(engine.isRunning());
		assertNotNull(engine.getAudio());
		assertNotNull(engine.getMaterialManager());
		assertNotNull(engine.getTextureCache());
		assertNotNull(engine.getShaderManager());
		assertNotNull(engine.getFramebufferManager());
		assertNotNull(engine.getMeshFactory());
		assertNotNull(engine.getRenderNodeFactory());
		assertNotNull(engine.getScreenManager());
		assertNotNull(engine.getFontRegistry());
		assertNotNull(engine.getUiBuilder());
		assertNotNull(engine.getNetwork());
		assertNotNull(engine.getCommandHandler());
		assertNotNull(engine.getSharedPreferences("game"));

		// The GL thread's calls: surface created, sized, then frames drawn.
		app.surface(720, 1280);
		// Size is read back only after frames have run, and the menu taken next is the one those
		// frames show, in state 0.
		app.frames(2);
		assertEquals(720, engine.getWidth());
		assertEquals(1280, engine.getHeight());
		GameMenuScreen menu = app.menu();
		assertEquals(0, menu.currentState);

		// A touch on the view reaches the menu: a tap on its settings button opens settings.
		app.tap(menu.mainButtons.get(5));
		// The same tap in touchListenerResetOnTheView leaves state 0, so reaching 7 here shows the
		// touch went through to the menu.
		assertEquals(7, menu.currentState);

		// Pause alone stops the engine and clears the static AssoPigliatutto.isActive flag. Module
		// teardown waits for stop and destroy, which null the screen manager and audio.
		app.controller.pause();
		assertFalse(engine.isRunning());
		assertFalse(AssoPigliatutto.isActive);
		app.controller.stop().destroy();
		assertNull(engine.getScreenManager());
		assertNull(engine.getAudio());
	}

	/**
	 * The menu's table is an ETC1 .pkm asset, which BitmapFactory cannot decode on a device (made so
	 * here): the engine loads it as ETC1 and the menu draws.
	 */
	@Test
	public void tableTextureLoadsAsEtc1() {
		// With invalid image data disallowed, Robolectric's BitmapFactory fails on the .pkm bytes
		// as a device would, so TableTex can only be cached if the ETC1 path loaded it.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		AppRun app = AppRun.start(720, 1280);
		assertNotNull(app.activity.engine.getTextureCache().get("TableTex"));
		assertEquals(0, app.menu().currentState);
	}

	/** The view's touch listener reset: a touch on the menu's settings button no longer reaches it. */
	@Test
	public void touchListenerResetOnTheView() {
		AppRun app = AppRun.start(720, 1280);
		GameMenuScreen menu = app.menu();
		((TCBaseGLSurfaceView) app.activity.glView).resetTouchListener();
		// The listener was reset on the view just above, so this tap must leave the menu in state
		// 0, unlike the 7 the same tap gives in the first test.
		app.tap(menu.mainButtons.get(5));
		assertEquals(0, menu.currentState);
	}
}
