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
     * Position of a scene node; dirty is raised whenever the position is written.
     */
    public static class Transform {
        public Vector3 position = new Vector3();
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
        transform.position.set(position);
        transform.setDirty(true);
    }
}
