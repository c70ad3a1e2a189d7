/*
 * One vertex attribute, created by VertexAttributes.addAttribute with an offset equal to the
 * stride before it was added.
 */
package app.mesh;

/**
 * One attribute of an interleaved vertex. type is the usage code (1 position, 2 normal,
 * 4 texcoord, 8 color, 16 tangent, 32 binormal); size is the component count; offset is in
 * bytes from the start of the vertex.
 */
public class VertexComponent {
    public String alias;
    public int type;
    public int size;
    public int offset;

    public VertexComponent(String alias, int type, int size, int offset) {
        this.alias = alias;
        this.type = type;
        this.size = size;
        this.offset = offset;
    }
}
