/*
 * Plain command record; kind decides how handlers read the other fields.
 */
package app.render.state;

public class RenderCommand {
    public int kind = -1;
    public int flag;
    public float x;
    public float y;
    public float width;
    public float height;
    public Object payload = null;
}
