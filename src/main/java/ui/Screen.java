package ui;

import app.config.CyririxEngine;
import app.render.RenderGroupNode;
import app.render2.RenderGroup;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public abstract class Screen implements View.OnTouchListener {

	public CyririxEngine engine;
	public RenderGroupNode scene;
	public Widget touchTarget = null;
	public Widget dragTarget = null;
	public boolean loaded = false;
	public boolean active = false;
	public boolean pendingEnter = false;
	public boolean forceRedraw = false;
	public RenderGroup renderer;
	public GameBase listener = null;
	public long lastFrameTime;
	public float smoothedFrameTime = 17.5f;
	public float averageFrameTime = 17.5f;
	public static final float SMOOTHING_WINDOW = 40f;
	public static final float SMOOTHING_FACTOR = 0.1f;

	abstract public boolean resize(int x, int y);

	public void onEnter() {
	}

	public GameBase getListener() {
		return this.listener;
	}

	public boolean isForceRedraw() {
		return this.forceRedraw;
	}

	public CyririxEngine getEngine() {
		return this.engine;
	}

	/**
	 * Returning null keeps the manager on this screen and skips the frame while pendingEnter is
	 * set.
	 */
	public Screen nextScreen(final HashMap<String, Screen> screenList) {
		return null;
	}

	/**
	 * renderer must be non-null here; loaded is left unchanged, so callers that check isLoaded()
	 * keep attaching until a subclass sets it.
	 */
	public boolean create(final CyririxEngine engine) {
		this.engine = engine;
		if (!this.renderer.isInitialized()) {
			this.renderer.init(this.engine);
		}
		if (!this.renderer.isDisposed()) {
			this.renderer.dispose(this.engine);
		}
		this.pendingEnter = false;
		return true;
	}

	public boolean isPendingEnter() {
		return this.pendingEnter;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public boolean isActive() {
		return this.active;
	}

	public abstract boolean activate();

	public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
		return false;
	}

	public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
		return false;
	}

	public void onPause() {
	}

	public void onStart() {
	}

	public void clearForceRedraw() {
		this.forceRedraw = false;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		return false;
	}

	public boolean render(final GL10 gl10) {
		if (this.scene == null || this.renderer == null) {
			return false;
		}
		return this.renderer.renderChildren(gl10, this.engine, this.scene);
	}

	public void onResume() {
	}

	public void setListener(final GameBase listener) {
		this.listener = listener;
	}

	public void setForceRedraw(final boolean forceRedraw) {
		this.forceRedraw = forceRedraw;
	}

	/**
	 * Unlike render(), advances the model before drawing; returns false without either when model
	 * or renderer is missing.
	 */
	public boolean renderWithUpdate(final GL10 gl10) {
		if (this.scene == null || this.renderer == null) {
			return false;
		}
		this.scene.update();
		return this.renderer.renderChildren(gl10, this.engine, this.scene);
	}

	public boolean update() {
		if (this.scene == null) {
			return false;
		}
		this.scene.update();
		return true;
	}

	// Tracks a smoothed frame duration in milliseconds
	public void updateFrameTiming() {
		long currentTime = SystemClock.uptimeMillis();
		float delta;

		if (this.lastFrameTime > 0) {
			delta = (float) (currentTime - this.lastFrameTime);
			// Sanity check: cap unreasonable frame times
			if (delta > 30f) {  // Cap at 30ms to avoid huge deltas
				delta = 30f;
			}
		} else {
			delta = this.smoothedFrameTime;
		}

		// Update running average with weighted smoothing
		this.averageFrameTime = (delta + this.averageFrameTime * (SMOOTHING_WINDOW - 1)) / SMOOTHING_WINDOW;

		// Smooth current frame time with exponential moving average
		this.smoothedFrameTime += (this.averageFrameTime - this.smoothedFrameTime) * SMOOTHING_FACTOR;
		this.lastFrameTime = currentTime;
	}

}
