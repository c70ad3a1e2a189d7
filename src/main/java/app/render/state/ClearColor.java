/*
 * Builds a kind-0 command whose x, y, width and height hold red, green, blue and alpha;
 * GlStateApplier clears both the color and depth buffers with that color.
 */
package app.render.state;

import render.geometry.Point3;
import render.geometry.Rect2;

public class ClearColor extends RenderCommand {
    public void setColor(float red, float green, float blue, float alpha) {
        x = red;
        y = green;
        width = blue;
        height = alpha;
    }

    /**
     * Maps the rect's left, bottom, right and top directly onto red, green, blue and alpha.
     */
    public void setRectFrom(Rect2 rect) {
        x = rect.left;
        y = rect.bottom;
        width = rect.right;
        height = rect.top;
    }

    /**
     * Sets only three channels, so alpha keeps whatever value it already held.
     */
    public void setPointFrom(Point3 point) {
        x = point.x;
        y = point.y;
        width = point.z;
    }

    public ClearColor() {
        kind = 0;
        x = 1.0f;
        y = 1.0f;
        width = 1.0f;
        height = 1.0f;
    }

    public ClearColor(float red, float green, float blue, float alpha) {
        kind = 0;
        x = red;
        y = green;
        width = blue;
        height = alpha;
    }

    public ClearColor(Point3 point) {
        kind = 0;
        x = point.x;
        y = point.y;
        width = point.z;
        height = 1.0f;
    }

    public ClearColor(Rect2 rect) {
        kind = 0;
        x = rect.left;
        y = rect.bottom;
        width = rect.right;
        height = rect.top;
    }
}
