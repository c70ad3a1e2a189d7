/*
 * Timed task that interpolates linearly between two floats.
 */
package tasks;

/**
 * Moves a value linearly from one number to another.
 */
public class LerpTask extends Task {
    public float from;
    public float to;

    public LerpTask(float from, float to, float duration) {
        super(1, duration);
        this.from = from;
        this.to = to;
    }

    public float getValue() {
        // Example: from 10 to 20, halfway through the duration, gives 10 + 10 · 0.5 = 15.
        return from + (to - from) * getProgress();
    }
}
