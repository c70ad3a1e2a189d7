/*
 * Type 3 geometry: one GPU mesh plus primitive groups added in order, each choosing its page by
 * materialIndex.
 */
package app.model;

import java.util.ArrayList;

import app.geometry.PrimitiveGroup;
import app.mesh.GeometryData;

/**
 * Type 3: one GPU mesh drawn as primitive groups, each with its own page of the object's page
 * list.
 */
public class Mesh extends GeometryData {
    /**
     * The GPU mesh type from app.mesh, named in full because this class is also called Mesh.
     */
    public app.mesh.Mesh vertexBuffer = null;
    public ArrayList<PrimitiveGroup> groups = new ArrayList<PrimitiveGroup>();

    public Mesh() {
        super(3);
    }

    public void setVertexBuffer(app.mesh.Mesh vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public app.mesh.Mesh getVertexBuffer() {
        return vertexBuffer;
    }

    public void addPrimitiveGroup(PrimitiveGroup group) {
        groups.add(group);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public PrimitiveGroup getGroup(int index) {
        return groups.get(index);
    }

    public PrimitiveGroup getCurrentGroup() {
        // Returns the last added group; with no groups it throws IndexOutOfBoundsException.
        return groups.get(groups.size() - 1);
    }
}
