/*
 * Base task that counts elapsed time up to its duration and exposes progress from 0 to 1;
 * subclasses turn that progress into a value.
 */
package tasks;

/**
 * A timed step run by a TaskQueue. Kinds: 1 lerp, 2 move, 10 group. track tells the owner which
 * property the task drives.
 */
public class Task {
    public int kind;
    public int track = 0;
    public float duration;
    public float elapsed = 0f;
    public boolean started = false;
    public boolean done = false;

    public Task(int kind, float duration) {
        this.kind = kind;
        this.duration = duration;
    }

    public int getKind() {
        return kind;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Advances the task by dt seconds; it is done once its duration has passed.
     */
    public void update(float dt) {
        started = true;
        // elapsed is clamped to duration, so extra time is dropped. Example: duration 0.5 and two
        // updates of 0.3 give 0.5, not 0.6.
        elapsed = Math.min(elapsed + dt, duration);
        // A zero duration finishes on the first update.
        done = elapsed >= duration;
    }

    /**
     * Elapsed part of the duration, 0 to 1 (1 for a zero duration).
     */
    protected float getProgress() {
        // The zero-duration guard avoids dividing by zero and reports the task as complete.
        return duration > 0f ? elapsed / duration : 1f;
    }
}
