/*
 * Keeps named screens plus a current one and drives the current screen each frame. renderCurrent
 * and updateCurrent share one sequence: a screen pending enter picks its successor from the map,
 * the touch listener moves to that successor, and a successor that is already loaded gets onStart.
 * The screen is then created if not loaded, activated if not active, and drawn or updated. start()
 * calls onPause on every registered screen, and stop() calls onResume.
 */
package ui;

import app.config.ObjectTag;
import app.config.CyririxComponent;
import app.config.CyririxEngine;
import app.render.RenderGroupNode;

import android.content.Context;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class ScreenManager extends CyririxComponent {
	public HashMap<String, Screen> screens;
	public Screen currentScreen;

	public ScreenManager(final Context context, final CyririxEngine engine) {
		super(context, engine);
		this.currentScreen = null;
		this.screens = new HashMap<String, Screen>();
	}

	@Override
	public void applyTag(final ObjectTag objectTag) {
	}

	@Override
	public void reset() {
		super.reset();
		this.currentScreen = null;
		this.screens = null;
	}

	@Override
	public void start() {
		final Iterator<Screen> iterator = this.screens.values().iterator();
		while (iterator.hasNext()) {
			iterator.next().onPause();
		}
	}

	@Override
	public void stop() {
		final Iterator<Screen> iterator = this.screens.values().iterator();
		while (iterator.hasNext()) {
			iterator.next().onResume();
		}
	}

	public void addScreen(final String key, final Screen value) {
		this.screens.put(key, value);
	}

	public Screen getCurrentScreen() {
		return this.currentScreen;
	}

	/**
	 * Replaces any screen already stored under key; touch wiring and activation wait for the next
	 * renderCurrent or updateCurrent, and the result is always true.
	 */
	public boolean showScreen(final String key, final Screen screen) {
		this.addScreen(key, screen);
		this.currentScreen = screen;
		if (!this.currentScreen.isLoaded()) {
			this.currentScreen.create(this.engine);
		}
		return true;
	}

	public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
		if (this.currentScreen != null) {
			return this.currentScreen.onKeyDown(keyCode, keyEvent);
		}
		return false;
	}

	public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
		if (this.currentScreen != null) {
			return this.currentScreen.onKeyUp(keyCode, keyEvent);
		}
		return false;
	}

	public void resetBatch() {
		if (this.currentScreen == null) {
			return;
		}
		final RenderGroupNode model = this.currentScreen.scene;
		// flushBatch runs once for each batch that getBatchCount reports, and the current screen's
		// scene must be non-null.
		for (int n = 0; n < model.getBatchCount(); ++n) {
			model.flushBatch();
		}
	}

	public void resetAllBatches() {
		final Iterator<Screen> iterator = this.screens.values().iterator();
		while (iterator.hasNext()) {
			final RenderGroupNode model = iterator.next().scene;
			// Every registered screen needs a non-null scene here, not just the current one.
			for (int n = 0; n < model.getBatchCount(); ++n) {
				model.flushBatch();
			}
		}
	}

	public boolean render(final GL10 gl10) {
		// currentScreen must be set; unlike renderCurrent, there is no null check, no transition
		// and no scene update.
		this.currentScreen.render(gl10);
		return true;
	}

	public void jumpToScreen(final String key) {
		// An unknown key leaves currentScreen null, after which renderCurrent and updateCurrent
		// return false.
		this.currentScreen = this.screens.get(key);
	}

	public void enableForceRedraw() {
		final Iterator<Screen> iterator = this.screens.values().iterator();
		while (iterator.hasNext()) {
			iterator.next().setForceRedraw(true);
		}
	}

	public void disableForceRedraw() {
		final Iterator<Screen> iterator = this.screens.values().iterator();
		while (iterator.hasNext()) {
			iterator.next().setForceRedraw(false);
		}
	}

	public boolean renderCurrent(final GL10 gl10) {
		if (this.currentScreen == null) {
			return false;
		}
		if (this.currentScreen.isPendingEnter()) {
			final Screen nextScreen = this.currentScreen.nextScreen(this.screens);
			// With Screen's default nextScreen, which returns null, a pending screen never hands
			// over and every frame returns false here.
			if (nextScreen == null) {
				return false;
			}
			this.currentScreen = nextScreen;
			this.engine.setTouchListener(nextScreen);
			if (this.currentScreen.isLoaded()) {
				this.currentScreen.onStart();
			}
		}
		if (!this.currentScreen.isLoaded()) {
			// Screen.create does not set loaded, so it repeats every frame until the screen sets
			// that flag itself.
			this.currentScreen.create(this.engine);
		}
		if (!this.currentScreen.isActive()) {
			this.currentScreen.activate();
		}
		if (this.currentScreen.isForceRedraw()) {
			// Only the current screen's flag is cleared; flags that enableForceRedraw set on other
			// screens stay set.
			this.currentScreen.clearForceRedraw();
		}
		this.currentScreen.renderWithUpdate(gl10);
		return true;
	}

	public boolean updateCurrent() {
		if (this.currentScreen == null) {
			return false;
		}
		if (this.currentScreen.isPendingEnter()) {
			final Screen nextScreen = this.currentScreen.nextScreen(this.screens);
			if (nextScreen == null) {
				return false;
			}
			this.currentScreen = nextScreen;
			this.engine.setTouchListener(nextScreen);
			if (this.currentScreen.isLoaded()) {
				this.currentScreen.onStart();
			}
		}
		if (!this.currentScreen.isLoaded()) {
			this.currentScreen.create(this.engine);
		}
		if (!this.currentScreen.isActive()) {
			this.currentScreen.activate();
		}
		// Advances the scene without drawing; Screen.update returns false when scene is null, and
		// that result is ignored here.
		this.currentScreen.update();
		return true;
	}
}
