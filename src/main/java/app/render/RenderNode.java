/*
 * A type-1 scene item that pairs a mesh object with a UnitController. The mesh may be null until
 * setModel runs. The controller is built once per node and no method here replaces it.
 */
package app.render;

import app.model.MeshObject;
import cursor.UnitController;

/**
 * Type 1: draws one mesh object. Its actor is the scene node that carries the node's position
 * and runs its tasks.
 */
public class RenderNode extends SceneItem {
    public MeshObject mesh = null;
    public UnitController actor = new UnitController();

    public RenderNode() {
        super(1);
    }

    public RenderNode(MeshObject mesh) {
        super(1);
        this.mesh = mesh;
    }

    public void setModel(MeshObject mesh) {
        this.mesh = mesh;
    }

    public MeshObject getMeshObject() {
        return mesh;
    }

    public UnitController getActor() {
        return actor;
    }
}
