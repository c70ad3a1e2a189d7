/*
 * Type 4 geometry: an ordered list of parts whose positions line up with the object's page list,
 * so the order of addPart calls sets which page each part uses.
 */
package app.mesh;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 4: several mesh parts; part i is drawn with page i of the object's page list.
 */
public class MeshGroup extends GeometryData {
    public ArrayList<MeshPart> parts = new ArrayList<MeshPart>();

    public MeshGroup() {
        super(4);
    }

    public void addPart(MeshPart part) {
        parts.add(part);
    }

    public int getPartCount() {
        return parts.size();
    }

    public List<MeshPart> getParts() {
        return parts;
    }
}
