package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.config.CyririxEngine;
import app.config.CyririxRenderer;
import app.widget.UiElement;
import net.garvilia.cyririx.core.TCBaseGLSurfaceView;

/**
 * The start: the launcher Activity through its lifecycle, the engine's frames as the GL thread
 * runs them, and a touch on the view.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherActivityRunsTheEngine() {
		// Robolectric plays no media: every sound gets an empty description.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ActivityController<AssoPigliatutto> controller = Robolectric.buildActivity(AssoPigliatutto.class);
		AssoPigliatutto activity = controller.create().start().resume().get();

		CyririxEngine engine = activity.engine;
		assertSame(engine, ((APApp) activity.getApplication()).getEngine());
		assertTrue(engine.isRunning());
		assertNotNull(engine.getAudio());
		assertNotNull(engine.getMaterialManager());
		assertNotNull(engine.getTextureCache());
		assertNotNull(engine.getShaderManager());
		assertNotNull(engine.getDataModule());
		assertNotNull(engine.getMeshFactory());
		assertNotNull(engine.getShaderModule());
		assertNotNull(engine.getScreenManager());
		assertNotNull(engine.getCameraModule());
		assertNotNull(engine.getUiBuilder());
		assertNotNull(engine.getNetwork());
		assertNotNull(engine.getSensorModule());
		assertNotNull(engine.getSharedPreferences("game"));

		// The GL thread's calls: surface created, sized, then frames drawn.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> null);
		CyririxRenderer renderer = ((TCBaseGLSurfaceView) activity.glView).getRenderer();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 720, 1280);
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		assertEquals(720, engine.getWidth());
		assertEquals(1280, engine.getHeight());
		GameMenuScreen menu = (GameMenuScreen) engine.getScreenManager().getCurrentScreen();
		assertEquals(0, menu.currentState);

		// A touch on the view reaches the menu: a tap on its settings button opens settings.
		UiElement settings = menu.mainButtons.get(5);
		float x = (settings.position.x + settings.size.x / 2) * menu.offsetX;
		float y = menu.pageIndex - (settings.position.y + settings.size.y / 2) * menu.offsetY;
		long now = SystemClock.uptimeMillis();
		activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals(7, menu.currentState);

		controller.pause();
		assertFalse(engine.isRunning());
		assertFalse(AssoPigliatutto.isActive);
		controller.stop().destroy();
		assertNull(engine.getScreenManager());
		assertNull(engine.getAudio());
	}
}
