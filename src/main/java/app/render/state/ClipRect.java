package app.render.state;

/**
 * Kind 4. A world-space rect clipped against the handler's camera; flag 1 sets the clip and other
 * values clear it.
 */
public class ClipRect extends RenderCommand {

    public ClipRect() {
        kind = 4;
        flag = 0;
        x = 1.0f;
        y = 1.0f;
        width = 1.0f;
        height = 1.0f;
    }

    public ClipRect(float left, float top, float right, float bottom, int toggle) {
        kind = 4;
        flag = toggle;
        x = left;
        y = top;
        width = right;
        height = bottom;
    }
}
