/*
 * Timed task that moves a point along a straight line from start to end.
 */
package tasks;

import com.badlogic.gdx.math.Vector2;

/**
 * Moves a position in a straight line from start to end.
 */
public class MoveTask extends Task {
    public Vector2 start;
    public Vector2 end;

    public MoveTask(Vector2 start, Vector2 end, float duration) {
        super(2, duration);
        this.start = start;
        this.end = end;
    }

    /**
     * Lets the owner restart the path from a new point; the end and elapsed time are kept.
     */
    public void setStart(Vector2 start) {
        this.start = start;
    }

    public Vector2 getPosition() {
        // Works on a copy of start, so the stored start never changes; progress 0 gives start and
        // 1 gives end.
        return new Vector2(start).lerp(end, getProgress());
    }
}
