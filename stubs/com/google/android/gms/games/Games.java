// Stand-in for com.google.android.gms.games.Games (Google Play Games services v1, not served by any
// registry): the entry points Games.Achievements, Games.Leaderboards and Games.Snapshots. Behind
// them is one in-memory service for the local player, kept for the life of the process, so what the
// app writes (unlocks, steps, scores, saved games) it reads back, also after a new start of the
// app. Every call needs a connected GoogleApiClient, that is a signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {

    /**
     * Not final, unlike the real fields: reset replaces them, and references taken earlier keep
     * the old state.
     */
    public static Achievements Achievements = new Achievements();
    public static Leaderboards Leaderboards = new Leaderboards();
    public static Snapshots Snapshots = new Snapshots();

    private Games() {
    }

    /** Test-only: forgets everything the service keeps, as for a new player. */
    public static void reset() {
        Achievements = new Achievements();
        Leaderboards = new Leaderboards();
        Snapshots = new Snapshots();
    }
}
