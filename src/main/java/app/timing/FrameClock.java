/*
 * A single static time value that any animation may read or change; nothing in this class advances
 * it.
 */
package app.timing;

/**
 * Time shared by the scene animations, in seconds.
 */
public class FrameClock {
	public static float elapsed = 0.0f;
}
