/*
 * Base of every scene item. Each subclass constructor fixes a type code, which renderers read
 * through getType, and a visibility flag starts as true.
 */
package app.render;

/**
 * An entry of a scene graph. Type codes: 0 data (a render command), 1 mesh, 2 camera, 3 queue.
 */
public abstract class SceneItem {
    public int type;
    /**
     * An invisible item is skipped by the renderers together with everything it contains.
     */
    public boolean visible = true;

    public SceneItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
