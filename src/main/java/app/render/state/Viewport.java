/*
 * Kind-3 command: with flag 1 handlers set the viewport to this box in pixels; otherwise they
 * reset it to the host's full size.
 */
package app.render.state;

public class Viewport extends RenderCommand {

    public Viewport() {
        kind = 3;
        flag = 0;
        x = 1.0f;
        y = 1.0f;
        width = 1.0f;
        height = 1.0f;
    }

    public Viewport(float x, float y, float width, float height, int toggle) {
        kind = 3;
        flag = toggle;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
