/*
 * A type-2 scene item that holds an optional camera and a three-float position. setPosition copies
 * a vector into the transform and marks it dirty, so whoever reads the transform can tell that the
 * position changed.
 */
package app.render;

import com.badlogic.gdx.math.Vector3;

import app.camera.Camera;

/**
 * Type 2: a node with a transform; as a scene item it sets the camera that later meshes are
 * drawn with.
 */
public class SceneNode extends SceneItem {
    public Camera camera = null;
    public Transform transform = new Transform();

    /**
     * Position of a scene node (x, y, z in values[0..2]); dirty is raised whenever the position
     * is written.
     */
    public static class Transform {
        public float[] values = new float[3];
        public boolean dirty = false;

        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }
    }

    public SceneNode() {
        super(2);
    }

    public SceneNode(Camera camera) {
        super(2);
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public Transform getTransform() {
        return transform;
    }

    public void setPosition(Vector3 position) {
        transform.values[0] = position.x;
        transform.values[1] = position.y;
        transform.values[2] = position.z;
        // Nothing in this class clears the flag; a reader resets it through setDirty(false) after
        // using the position.
        transform.setDirty(true);
    }
}
