/*
 * Kind-11 command: flag 0 disables culling; otherwise an x of 0 culls back faces and any other x
 * culls front faces.
 */
package app.render.state;

public class CullFace extends RenderCommand {
    public CullFace() {
        kind = 11;
        flag = 1;
        x = 0.0f;
    }

    public CullFace(int face, int toggle) {
        kind = 11;
        flag = toggle;
        x = face;
    }
}
