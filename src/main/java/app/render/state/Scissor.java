/*
 * Kind-2 command: a scissor box already in pixels; flag 1 enables scissoring with it, other values
 * disable scissoring.
 */
package app.render.state;

public class Scissor extends RenderCommand {
    public Scissor() {
        kind = 2;
        flag = 0;
        x = 1.0f;
        y = 1.0f;
        width = 1.0f;
        height = 1.0f;
    }

    public Scissor(float x, float y, float width, float height, int toggle) {
        kind = 2;
        flag = toggle;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
