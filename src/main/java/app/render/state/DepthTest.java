/*
 * Kind-1 command: flag 1 enables depth testing, other values disable it.
 */
package app.render.state;

public class DepthTest extends RenderCommand {
    public DepthTest() {
        kind = 1;
        flag = 1;
    }

    public DepthTest(int mode) {
        kind = 1;
        flag = mode;
    }
}
