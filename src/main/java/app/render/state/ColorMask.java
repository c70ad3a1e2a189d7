/*
 * Kind-10 command whose flag holds a four-bit channel mask: 1 red, 2 green, 4 blue, 8 alpha;
 * handlers read it through the per-channel queries.
 */
package app.render.state;

public class ColorMask extends RenderCommand {
    public static final int FLAG_RED = 1;
    public static final int FLAG_GREEN = 2;
    public static final int FLAG_BLUE = 4;
    public static final int FLAG_ALPHA = 8;

    public boolean isAlphaEnabled() {
        return hasFlag(FLAG_ALPHA);
    }

    public boolean isBlueEnabled() {
        return hasFlag(FLAG_BLUE);
    }

    /**
     * True when any bit of f is set in the mask, so an argument of 3 asks whether red or green is
     * on.
     */
    public boolean hasFlag(int f) {
        return (f & flag) != 0;
    }

    public boolean isGreenEnabled() {
        return hasFlag(FLAG_GREEN);
    }

    public boolean isRedEnabled() {
        return hasFlag(FLAG_RED);
    }

    public void setMask(int mask) {
        flag = mask;
    }

    /**
     * The fourth argument controls the alpha bit. Example: (true, false, true, false) gives 1 + 4
     * = 5.
     */
    public void setFlags(boolean red, boolean green, boolean blue, boolean enable) {
        flag = 0;
        if (red) {
            flag = FLAG_RED;
        }
        if (green) {
            flag += FLAG_GREEN;
        }
        if (blue) {
            flag += FLAG_BLUE;
        }
        if (enable) {
            flag += FLAG_ALPHA;
        }
    }

    /**
     * Mask 15 enables all four channels.
     */
    public ColorMask() {
        kind = 10;
        flag = 15;
    }

    public ColorMask(int mask) {
        kind = 10;
        setMask(mask);
    }

    public ColorMask(boolean red, boolean green, boolean blue, boolean enable) {
        kind = 10;
        setFlags(red, green, blue, enable);
    }
}
