/*
 * Kind-4 command: a clip rect in camera units that handlers map to a pixel scissor; flag 1 enables
 * it, other values disable it.
 */
package app.render.state;

public class ClipRect extends RenderCommand {

    public ClipRect() {
        kind = 4;
        flag = 0;
        x = 1.0f;
        y = 1.0f;
        width = 1.0f;
        height = 1.0f;
    }

    public ClipRect(float x, float y, float width, float height, int toggle) {
        kind = 4;
        flag = toggle;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
