/*
 * Builds an interleaved layout by appending components, each placed at the stride reached so far.
 */
package app.mesh;

import java.util.ArrayList;

/**
 * Layout of an interleaved vertex: its components in order and the stride in bytes.
 */
public class VertexAttributes {
    public ArrayList<VertexComponent> components = new ArrayList<VertexComponent>();
    public int stride = 0;

    /**
     * Appends a component of count values of bytesPerValue bytes each, e.g. ("T", 4, 4, 2) for a
     * float texcoord.
     */
    public void addAttribute(String alias, int usage, int bytesPerValue, int count) {
        // The offset is taken before the stride grows. Adding a 3-float position and then a
        // 2-float texcoord gives offsets 0 and 12 and a stride of 20.
        components.add(new VertexComponent(alias, usage, count, stride));
        stride += bytesPerValue * count;
    }

    public int getAttributeCount() {
        return components.size();
    }

    public VertexComponent getAttribute(int index) {
        return components.get(index);
    }

    public int getVertexSize() {
        return stride;
    }
}
