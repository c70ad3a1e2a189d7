/*
 * Counts wins toward a 10-win goal in matches that isOnlineOrCpuMatch accepts, using two counters:
 * gamesWon, the combined count, and deviceGamesWon, the wins made on this install. evaluate raises
 * both after a win and sets unlocked and dirty once the combined count reaches 10. readPreferences
 * and writeState move the counters between SharedPreferences and the values map, where this
 * install's count sits under a key ending in PlayerStats.installId. restoreSnapshot rebuilds the
 * combined count from a SaveData map by adding this install's count to every other install's
 * suffixed entry, and reset zeroes both stores.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import net.garvilia.game.assopigliatutto.GameScreen;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import app.cards.PlayerStats;
import zenvadex.SaveData;

/**
 *
 * 1008 achievement: Win 10 times (online or alone)
 *
 */
public class Wins10Achievement extends AchievementBase {

    /**
     * Compared against 10 in evaluate; restoreSnapshot overwrites it with a sum over installs, so
     * a value read from preferences may be replaced.
     */
    public int gamesWon;
    /**
     * Wins on this install only; saved under gamesD_1008 and published in values as games_1008_
     * plus the installId.
     */
    public int deviceGamesWon;

    public Wins10Achievement() {
        achievementId = 1008;
        key = "laurel2";
        points = 30;
        title = "Giocatore novizio";
        englishTitle = "Casual gamer";
        description = "Vinci 10 partite in giocatore singolo o online.\nValore: +30 punti!";
        englishDescription = "Win 10 games in single player or online.\nValue: +30 points!";
        kind = 2;
        gamesWon = 0;
        deviceGamesWon = 0;
        externalId = "YOUR_ACHIEVEMENT_ID_1008";
    }

    /**
     * Gives how far the local count is ahead of the service's current steps, capped at the
     * service's total, or -1 when the achievement is already unlocked or the local count is not
     * ahead. Example: totalSteps 10, current 7, gamesWon 12 gives 5, capped to 10 - 7 = 3.
     */
    @Override
    public int remainingSteps(Achievement achievement) {
        if (achievement.getState() == Achievement.STATE_UNLOCKED) return -1;
        int totalSteps = achievement.getTotalSteps();
        int steps = achievement.getCurrentSteps();
        int res = -1;
        if (steps < gamesWon) {
            res = gamesWon - steps;
            if (gamesWon > totalSteps) res = totalSteps - steps;
        }
        return res;
    }

    @Override
    public boolean evaluate(GameScreen game) {
        // Counts a win only when it is not the first player's turn, the match is solo or online and
        // the player's score exceeds the round target.
        if (game.isFirstPlayerTurn()) return false;
        if (!game.isOnlineOrCpuMatch()) return false;
        // A win means a strictly higher score than the opponent's, so a tie changes nothing.
        if (game.getPlayerScoreValue() > game.getOpponentScoreValue()) {
            // Both counters rise together, so this install's share grows with the combined count.
            gamesWon++;
            deviceGamesWon++;
            // Because this is >= and not ==, every win past 10 still returns true, while unlocked
            // and dirty change only on the first.
            if (gamesWon >= 10) {
                if (unlocked == false) {
                    unlocked = true;
                    dirty = true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Absent keys default to false and 0; unlocked is mirrored in values as 1 or 0.
     */
    @Override
    public void readPreferences(SharedPreferences p) {
        unlocked = p.getBoolean("acdone_" + Integer.toString(achievementId), false);
        if (unlocked) {
            values.put("acdone_" + Integer.toString(achievementId), 1);
        } else {
            values.put("acdone_" + Integer.toString(achievementId), 0);
        }
        gamesWon = p.getInt("games_" + Integer.toString(achievementId), 0);
        deviceGamesWon = p.getInt("gamesD_" + Integer.toString(achievementId), 0);
        values.put("games_" + Integer.toString(achievementId), gamesWon);
        // The local win count is stored under "gamesD_", but values mirrors it under the
        // per-install key that restoreSnapshot reads.
        values.put("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, deviceGamesWon);
    }

    /**
     * Sets gamesWon to this install's count plus the counts stored for all other installs.
     */
    @Override
    public void restoreSnapshot(SaveData data) {
        // Base state is restored first, and then the counters here are overridden.
        super.restoreSnapshot(data);
        Map<String, Integer> stateMap = data.getAchievements();
        if (stateMap.containsKey("games_" + Integer.toString(achievementId))) {
            gamesWon = stateMap.get("games_" + Integer.toString(achievementId));
        }
        // If the snapshot has no entry for this install, deviceGamesWon keeps its earlier value,
        // such as the one from readPreferences.
        if (stateMap.containsKey("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId)) {
            deviceGamesWon = stateMap.get("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId);
        }
        ArrayList<Integer> vals = new ArrayList<Integer>();
        Set<String> keys = stateMap.keySet();
        for (String key : keys) {
            // Takes keys containing games_1008_ except this install's own, compared ignoring case;
            // the plain games_1008 key has no trailing underscore and is left out. Example:
            // install A, with entries games_1008_A=4 and games_1008_B=3, gives vals [3].
            if (key.contains("games_" + Integer.toString(achievementId) + "_") && !key.equalsIgnoreCase("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId)) {
                vals.add(stateMap.get(key));
            }
        }
        // Continuing the example: 4 + 3 gives gamesWon 7.
        int total = 0;
        total += deviceGamesWon;
        for (int i = 0; i < vals.size(); i++) {
            total += vals.get(i);
        }
        gamesWon = total;
    }

    /**
     * Stages unlocked and both counters in the editor in the same key layout readPreferences
     * reads; this method does not call commit or apply.
     */
    @Override
    public void writeState(SharedPreferences.Editor p) {
        p.putBoolean("acdone_" + Integer.toString(achievementId), unlocked);
        if (unlocked) {
            values.put("acdone_" + Integer.toString(achievementId), 1);
        } else {
            values.put("acdone_" + Integer.toString(achievementId), 0);
        }
        p.putInt("games_" + Integer.toString(achievementId), gamesWon);
        p.putInt("gamesD_" + Integer.toString(achievementId), deviceGamesWon);
        values.put("games_" + Integer.toString(achievementId), gamesWon);
        values.put("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, deviceGamesWon);
    }

    /**
     * Returns everything to the zero state in the editor, in values under this install's key, and
     * in both fields.
     */
    @Override
    public void reset(SharedPreferences.Editor p) {
        p.putBoolean("acdone_" + Integer.toString(achievementId), false);
        values.put("acdone_" + Integer.toString(achievementId), 0);
        p.putInt("games_" + Integer.toString(achievementId), 0);
        p.putInt("gamesD_" + Integer.toString(achievementId), 0);
        values.put("games_" + Integer.toString(achievementId), 0);
        values.put("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, 0);
        gamesWon = 0;
        deviceGamesWon = 0;
    }

}
