/*
 * Plays short effects through a SoundPool keyed by name and one background track through a
 * MediaPlayer, sharing volume and enable flags. loadSound fills soundIds before play(String) can
 * use a name, and playMusic builds the player that play() starts. start() pauses the pool and the
 * music and records whether music was playing. stop() resumes both unless suspended is set, in
 * which case the resume waits for resumeSuspended(). reset() releases the player and drops the
 * pool and the map.
 */
package audio;

import app.config.ObjectTag;
import app.config.CyririxComponent;
import app.config.CyririxEngine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundManager extends CyririxComponent {
    /**
     * Stream cap passed to SoundPool, and also the repeat count of the autoPause and autoResume
     * loops.
     */
    private static final int MAX_SIMULTANEOUS_SOUNDS = 4;
    public MediaPlayer musicPlayer;
    public SoundPool soundPool;
    public HashMap<String, Integer> soundIds;
    public float soundVolume;
    public float musicVolume;
    /**
     * Set only by start() when it pauses a playing track, and cleared by stopMusic(); stop() and
     * resumeSuspended() restart music only while it is true.
     */
    public boolean musicResumable;
    public boolean musicEnabled;
    public boolean soundEnabled;
    /**
     * Works with pendingResume: stop() while suspended sets pendingResume instead of resuming, and
     * resumeSuspended() carries the resume out later.
     */
    public boolean suspended;
    public boolean pendingResume;

    public SoundManager(Context context, CyririxEngine engine) {
        super(context, engine);
        this.musicPlayer = null;
        // Four concurrent streams on the music stream type; 100 is the srcQuality argument.
        this.soundPool = new SoundPool(MAX_SIMULTANEOUS_SOUNDS, AudioManager.STREAM_MUSIC, 100);
        this.soundIds = new HashMap<String, Integer>();
        this.soundVolume = 0.75f;
        // Music starts quieter than effects, 0.2 against 0.75, both on the 0 to 1 scale that
        // MediaPlayer and SoundPool take.
        this.musicVolume = 0.2f;
        this.musicResumable = false;
        this.musicEnabled = true;
        this.soundEnabled = true;
        this.suspended = false;
        this.pendingResume = false;
    }

    @Override
    public void applyTag(ObjectTag objectTag) {
    }

    @Override
    public void reset() {
        super.reset();
        for (int i = 0; i < MAX_SIMULTANEOUS_SOUNDS; ++i) {
            this.soundPool.autoPause();
        }
        this.soundIds.clear();
        this.soundIds = null;
        this.soundPool = null;
        if (this.musicPlayer != null) {
            if (this.musicPlayer.isPlaying()) {
                this.musicPlayer.stop();
            }
            // release() runs whether or not the track was playing; nulling the field keeps later
            // null checks away from the released player.
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
    }

    @Override
    public void start() {
        for (int i = 0; i < MAX_SIMULTANEOUS_SOUNDS; ++i) {
            this.soundPool.autoPause();
        }
        // Cleared first, so a player that was already paused or stopped is not restarted by
        // stop().
        this.musicResumable = false;
        if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.pause();
            this.musicResumable = true;
        }
    }

    @Override
    public void stop() {
        if (this.suspended) {
            // While suspended the resume is only recorded; pool and music stay paused until
            // resumeSuspended() runs with suspended still true.
            this.pendingResume = true;
            return;
        }
        for (int i = 0; i < MAX_SIMULTANEOUS_SOUNDS; ++i) {
            this.soundPool.autoResume();
        }
        if (this.musicPlayer != null && this.musicResumable) {
            this.musicPlayer.start();
        }
    }

    public void applyMusicVolume() {
        if (this.musicPlayer != null) {
            // Restores musicVolume after muteMusic(), which zeroes the player's volume without
            // changing the field.
            this.musicPlayer.setVolume(this.musicVolume, this.musicVolume);
        }
    }

    public boolean isMusicEnabled() {
        return this.musicEnabled;
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    public void loadSound(String filename, int resourceId) {
        // Each load uses priority 1; the stored value is the pool's sound ID, which play(String)
        // hands back to the pool, and a repeated filename overwrites the earlier ID.
        this.soundIds.put(filename, this.soundPool.load(this.engine.getContext(), resourceId, 1));
    }

    public void muteMusic() {
        if (this.musicPlayer != null) {
            this.musicPlayer.setVolume(0.0f, 0.0f);
        }
    }

    public void play() {
        try {
            // MediaPlayer.create returns an already prepared player, so after playMusic() this
            // call throws IllegalStateException, which is swallowed so start() still runs.
            this.musicPlayer.prepare();
        } catch (IllegalStateException ise) {
        } catch (IOException ie) {
        }
        this.musicPlayer.start();
    }

    public void play(String filename) {
        if (this.soundEnabled) {
            // filename must have gone through loadSound; otherwise get returns null and unboxing
            // it to int throws NullPointerException.
            final int soundId = this.soundIds.get(filename);
            final float leftVolume = this.soundVolume;
            final float rightVolume = leftVolume;
            final int priority = 1;
            // loop 0 plays the sound once, rate 1.0 is normal speed, and both channels use
            // soundVolume.
            final int loop = 0;
            final float rate = 1.0f;
            this.soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
        }
    }

    public void resumeSuspended() {
        if (!this.suspended) {
            return;
        }
        // Both flags must be set; afterwards only pendingResume is cleared, and suspended stays
        // true until setSuspended(false).
        if (!this.pendingResume) {
            return;
        }
        for (int i = 0; i < MAX_SIMULTANEOUS_SOUNDS; ++i) {
            this.soundPool.autoResume();
        }
        if (this.musicPlayer != null && this.musicResumable) {
            this.musicPlayer.start();
        }
        this.pendingResume = false;
    }

    public void setMusicEnabled(boolean enabled) {
        this.musicEnabled = enabled;
    }

    public void playMusic(int resourceId, boolean looping) {
        if (this.musicPlayer != null) {
            if (this.musicPlayer.isPlaying()) {
                this.musicPlayer.stop();
            }
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
        (this.musicPlayer = MediaPlayer.create(this.engine.getContext(), resourceId)).setLooping(looping);
        this.musicPlayer.setVolume(this.musicVolume, this.musicVolume);
    }

    public void setSuspended(boolean s) {
        this.suspended = s;
    }

    public void setAudioEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }

    public void stopMusic() {
        // musicResumable is cleared only when the track was actually playing.
        if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.stop();
            this.musicResumable = false;
        }
    }
}
