package app.cards;

import app.storage.CachedPage;
import app.model.MeshObject;

public class SpriteAnimator extends MeshObject {
    public float rotation = 0.0f;
    public float zRotation = 0.0f;
    public float scale = 1.0f;
    public CachedPage sprite = null;
    public float time = 0.0f;
    public float frameScale = 1.0f;
    public boolean animating = false;

    /**
     * Rebuilt from identity so repeated setters do not accumulate. The order of the calls changes
     * the result: scale, then rotation about y, then about z as seen by a vertex. The z scale
     * stays 1.
     */
    public void applyTransform() {
        this.model.transform.idt();
        this.model.transform.rotate(0.0f, 0.0f, 1.0f, this.zRotation);
        this.model.transform.rotate(0.0f, 1.0f, 0.0f, this.rotation);
        this.model.transform.scale(this.scale, this.scale, 1.0f);
    }

    /**
     * Null when either the pages or the sprite are unset. Java's % keeps the sign, which abs drops,
     * so -180 shows page 0 as 180 does, and 450 becomes 90 and shows page 0.
     */
    @Override
    public CachedPage getCurrentPage() {
        if (this.pageList == null || this.sprite == null) {
            return null;
        }
        // Past a quarter turn the back face (first page) is shown instead of the sprite.
        return (Math.abs(this.rotation % 360.0f) < 90.0f || Math.abs(this.rotation % 360.0f) > 270.0f) ? this.sprite : this.pageList.pages.get(0);
    }

    /**
     * A card pulses while it can be taken (TableBoard.refreshCards).
     */
    public boolean isSelectable() {
        return this.animating;
    }

    public void setSprite(CachedPage cachedPage) {
        this.sprite = cachedPage;
    }

    public void startAnimation() {
        this.frameScale = 1.0f;
        this.time = 0.0f;
        this.animating = true;
    }

    public void setScale(float scale) {
        this.scale = scale;
        applyTransform();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        applyTransform();
    }

    public void setZRotation(float zRotation) {
        this.zRotation = zRotation;
        applyTransform();
    }

    public void stopAnimation() {
        this.frameScale = 1.0f;
        this.time = 0.0f;
        this.animating = false;
    }

    public void animate(float delta) {
        if (this.animating) {
            // frameScale swings between 0.33 and about 0.997. time grows by 5 per unit of delta, so
            // one cycle spans about 1.26 units. It changes only while animating; start and stop
            // both reset it to 1.
            this.frameScale = ((((float) Math.cos(this.time)) + 1.0f) / 3.0f) + 0.33f;
            this.time += 5.0f * delta;
        }
    }
}
