/*
 * Kind-8 command: flag 1 unmasks all color channels; other values mask all four.
 */
package app.render.state;

public class ColorMaskToggle extends RenderCommand {
    public ColorMaskToggle() {
        kind = 8;
        flag = 1;
    }

    public ColorMaskToggle(int toggle) {
        kind = 8;
        flag = toggle;
    }
}
