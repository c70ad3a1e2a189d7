/*
 * Base of the achievements. Each subclass fills the descriptive fields in its constructor and
 * implements evaluate. This class keeps the unlocked flag in SharedPreferences and mirrors it into
 * values under the cloud-save key. values stays empty until load or writeState runs, so count and
 * keyAt see no keys before then. Subclasses that store more state override readPreferences,
 * writeState, reset and restoreSnapshot and call super, so the acdone_ entry stays in step with
 * their own.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import net.garvilia.game.assopigliatutto.GameScreen;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import zenvadex.SaveData;

/**
 * One achievement. kind picks when GameScreen evaluates it (1 after each hand, 2 at the end of a
 * match). values mirrors the stored state under the keys of the cloud save; "acdone_<id>" is 1
 * once unlocked.
 */
public abstract class AchievementBase {
    public int achievementId;
    public int points;
    public int kind;
    public String key = "";
    public String title = "";
    public String englishTitle = "";
    public String description = "";
    public String englishDescription = "";
    public String externalId = "";
    public boolean unlocked = false;
    /** Set when the state changed and is not yet saved; such an item is not evaluated again. */
    public boolean dirty = false;
    public LinkedHashMap<String, Integer> values = new LinkedHashMap<>();

    /**
     * Evaluates the finished hand or match; true when it counted.
     */
    public abstract boolean evaluate(GameScreen game);

    public int count() {
        return values.size();
    }

    /**
     * Copies the keys into a new list on each call, so order follows the LinkedHashMap's insertion
     * order. An index outside 0..count()-1 throws IndexOutOfBoundsException.
     */
    public String keyAt(int i) {
        return new ArrayList<>(values.keySet()).get(i);
    }

    /**
     * Unboxes the Integer stored under keyAt(i), so the key is always present for a valid index.
     */
    public int valueAt(int i) {
        return values.get(keyAt(i));
    }

    public void load(SharedPreferences p) {
        readPreferences(p);
    }

    public void save(SharedPreferences p) {
        // commit writes synchronously, so the stored state is on disk before save returns.
        SharedPreferences.Editor e = p.edit();
        writeState(e);
        e.commit();
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * Steps to push to Play Games: 1 for an achievement unlocked here but not there, else -1.
     */
    public int remainingSteps(Achievement a) {
        // Example: unlocked here and still not unlocked on Play Games gives 1; already unlocked
        // there, or not unlocked here, gives -1, meaning there is nothing to send.
        if (unlocked && a.getState() != Achievement.STATE_UNLOCKED) return 1;
        return -1;
    }

    public void readPreferences(SharedPreferences p) {
        // A missing key reads as false, so a fresh install starts locked; the map keeps 1 or 0 for
        // the cloud save.
        unlocked = p.getBoolean("acdone_" + Integer.toString(achievementId), false);
        values.put("acdone_" + Integer.toString(achievementId), unlocked ? 1 : 0);
    }

    public void writeState(SharedPreferences.Editor p) {
        // Mirrors the flag into values as well, so the next cloud snapshot carries what was just
        // written.
        p.putBoolean("acdone_" + Integer.toString(achievementId), unlocked);
        values.put("acdone_" + Integer.toString(achievementId), unlocked ? 1 : 0);
    }

    public void reset(SharedPreferences.Editor p) {
        // Only writes to the editor it is given; the caller decides when to commit.
        p.putBoolean("acdone_" + Integer.toString(achievementId), false);
        values.put("acdone_" + Integer.toString(achievementId), 0);
    }

    /**
     * An achievement unlocked in the save data is unlocked here too.
     */
    public void restoreSnapshot(SaveData data) {
        Integer done = data.getAchievements().get("acdone_" + Integer.toString(achievementId));
        // This can only set unlocked, never clear it: a save with 0, or without the key, leaves a
        // local unlock in place. dirty is not raised, so the merge alone does not mark anything
        // for saving.
        if (done != null && done == 1) {
            unlocked = true;
            values.put("acdone_" + Integer.toString(achievementId), 1);
        }
    }
}
