/*
 * Kind-9 command: x is the depth-clear value, 1 by default.
 */
package app.render.state;

public class ClearDepth extends RenderCommand {
    public ClearDepth() {
        kind = 9;
        x = 1.0f;
    }

    public ClearDepth(float v) {
        kind = 9;
        x = v;
    }
}
