/*
 * Creates an Android audio focus request builder for a caller-given focus gain value.
 */
package app.cards;

import android.media.AudioFocusRequest;

public final class AudioFocusHelper {
	public static AudioFocusRequest.Builder createFocusBuilder(int gain) {
		return new AudioFocusRequest.Builder(gain);
	}
}
