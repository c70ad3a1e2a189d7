// Stand-in for com.google.android.gms.games.leaderboard.Leaderboards (Google Play Games services,
// not served by any registry), reached as Games.Leaderboards. It keeps the local player's best
// submitted score per leaderboard in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {

    private final Map<String, Long> best = new HashMap<String, Long>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Long old = best.get(leaderboardId);
        // A higher score always wins here, while a real leaderboard can be set so that lower
        // scores are better.
        if (old == null || score > old) {
            best.put(leaderboardId, score);
        }
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    /** Test-only: the best score submitted to the leaderboard, or null if none. */
    public Long bestScore(String leaderboardId) {
        return best.get(leaderboardId);
    }
}
