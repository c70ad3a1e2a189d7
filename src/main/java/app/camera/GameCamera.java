/*
 * Sets its viewport at construction and carries an active flag. Call update after setViewport so
 * the new size reaches viewProjection.
 */
package app.camera;

/**
 * The game's camera, made with its view size in world units.
 */
public class GameCamera extends Camera {
    public boolean active = false;

    public GameCamera(int width, int height) {
        setViewport(width, height);
    }

    public void setViewport(float width, float height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
