/*
 * Kind-5 command: flag 1 turns depth writes on, other values off.
 */
package app.render.state;

public class DepthMask extends RenderCommand {
    public DepthMask() {
        kind = 5;
        flag = 1;
    }

    public DepthMask(int mode) {
        kind = 5;
        flag = mode;
    }
}
