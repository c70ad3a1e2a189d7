// Stand-in for com.google.android.gms.games.achievement.Achievements (Google Play Games services,
// not served by any registry), reached as Games.Achievements. The achievements are kept in memory:
// a test defines them, as the Play Console would (define), and unlock/increment change them for
// the local player; load answers their state at that moment.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {

    public static final class LoadAchievementsResult implements Result {

        private final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            this.achievements = achievements;
        }

        @Override
        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }

    private static final class Entry {
        final int type;
        final int totalSteps;
        int steps = 0;
        boolean unlocked = false;

        Entry(int type, int totalSteps) {
            this.type = type;
            this.totalSteps = totalSteps;
        }
    }

    private final Map<String, Entry> defined = new LinkedHashMap<String, Entry>();

    /** Test-only: declares an achievement of the game, locked with no steps. */
    public void define(String id, int type, int totalSteps) {
        defined.put(id, new Entry(type, totalSteps));
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        // forceReload is ignored and memory is read every time, where the real service would
        // choose between its cache and the server.
        requireConnected(client);
        List<Achievement> list = new ArrayList<Achievement>();
        for (Map.Entry<String, Entry> e : defined.entrySet()) {
            Entry a = e.getValue();
            int state = a.unlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
            list.add(new Achievement(e.getKey(), a.type, state, a.totalSteps, a.steps));
        }
        return new PendingResult<LoadAchievementsResult>(
                new LoadAchievementsResult(new AchievementBuffer(list)));
    }

    /** An unknown id changes nothing. */
    public void unlock(GoogleApiClient client, String id) {
        requireConnected(client);
        Entry a = defined.get(id);
        if (a != null) {
            a.unlocked = true;
        }
    }

    /** Only an incremental achievement takes steps; reaching its total unlocks it. */
    public void increment(GoogleApiClient client, String id, int numSteps) {
        requireConnected(client);
        Entry a = defined.get(id);
        if (a != null && a.type == Achievement.TYPE_INCREMENTAL) {
            a.steps = Math.min(a.totalSteps, a.steps + numSteps);
            if (a.steps == a.totalSteps) {
                a.unlocked = true;
            }
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        requireConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    private static void requireConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
