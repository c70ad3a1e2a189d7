/*
 * Counts wins against the CPU or online toward a goal of 50. It keeps a total across installs and
 * a count for this install only. evaluate counts a win after a match and flags the unlock.
 * readPreferences and writeState load and save both counters in SharedPreferences and mirror them
 * into the inherited values map, including a key that carries this install's id. restoreSnapshot
 * rebuilds the total from a SaveData map by adding this install's count to the counts other
 * installs published. remainingSteps compares that total with the Play Games step count.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.cards.PlayerStats;
import zenvadex.SaveData;
import net.garvilia.game.assopigliatutto.GameScreen;

import java.util.ArrayList;
import java.util.Map;

public class AverageGamerAchievement extends AchievementBase {

    /**
     * Total wins across installs; restoreSnapshot replaces it with a sum of the per-install
     * counts.
     */
    public int games = 0;
    /**
     * Wins counted on this install only; this is the value published under the per-install key so
     * other installs can add it in.
     */
    public int deviceGames = 0;

    public AverageGamerAchievement()
    {
        achievementId = 1009;
        key = "laurel";
        points = 250;
        title = "Giocatore medio";
        englishTitle = "Average gamer";
        description = "Vinci 50 partite in giocatore singolo o online.\nValore: +250 punti!";
        englishDescription = "Win 50 games in single player or online.\nValue: +250 points!";
        kind = 2;
        externalId = "CgkIy9GE8YUCEAIQEQ";
    }

    /**
     * Returns how far the local total is ahead of the server, capped at the achievement's total
     * steps, or -1 when it is unlocked or the server is already level. Example: totalSteps 50 and
     * current steps 30 give 15 when games is 45, 20 when games is 60, and -1 when games is 30 or
     * less.
     */
    @Override
    public int remainingSteps(Achievement achievement) {
        if (achievement.getState() == Achievement.STATE_UNLOCKED)
        {
            return -1;
        }
        else
        {
            int totalSteps = achievement.getTotalSteps();
            int steps = achievement.getCurrentSteps();

            if (steps < games)
            {
                if (games > totalSteps) { return (totalSteps - steps); }
                  return games - steps;
            }
        }

        return -1;
    }

    /**
     * Counts a win only when it is not the first player's turn, the match is online or against the
     * CPU, and the player outscored the opponent; ties and losses add nothing. Every counted win
     * from the 50th on returns true, but unlocked and dirty are set only the first time.
     */
    @Override
    public boolean evaluate(GameScreen screen) {
        if (screen.isFirstPlayerTurn())
        {
            return false;
        }
        if (!screen.isOnlineOrCpuMatch())
        {
            return false;
        }

        if (screen.getPlayerScoreValue() > screen.getOpponentScoreValue())
        {
            games++;
            deviceGames++;
            if (games >= 50)
            {
                if (!unlocked)
                {
                    unlocked = true;
                    dirty = true;
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public void readPreferences(SharedPreferences prefs) {
        unlocked = prefs.getBoolean("acdone_" + Integer.toString(achievementId), false);
        if (unlocked)
        {
            values.put("acdone_" + Integer.toString(achievementId), 1);
        }
        else
        {
            values.put("acdone_" + Integer.toString(achievementId), 0);
        }
        games = prefs.getInt("games_" + Integer.toString(achievementId), 0);
        // Stored under gamesD_ in preferences but published to values as games_<id>_<installId>,
        // the key form restoreSnapshot scans for.
        deviceGames = prefs.getInt("gamesD_" + Integer.toString(achievementId), 0);
        values.put("games_" + Integer.toString(achievementId), games);
        values.put("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, deviceGames);
    }

    @Override
    public void restoreSnapshot(SaveData data) {
        super.restoreSnapshot(data);

        Map<String,Integer> stateMap = data.getAchievements();

        if (stateMap.containsKey("games_" + Integer.toString(achievementId)))
        {
            games = stateMap.get("games_" + Integer.toString(achievementId));
        }

        if (stateMap.containsKey("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId))
        {
            deviceGames = stateMap.get("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId);
        }

        // Collects the counts of every other install: any key containing games_<id>_ except this
        // install's own key, compared ignoring case.
        ArrayList<Integer> otherValues = new ArrayList<Integer>();
        for (String key : stateMap.keySet())
        {
            if (key.contains("games_" + Integer.toString(achievementId) + "_") && !key.equalsIgnoreCase("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId))
            {
                otherValues.add(stateMap.get(key));
            }
        }

        // The total becomes this install's count plus the others, overwriting the plain games_<id>
        // value read above. Example: 10 here and 15 and 7 elsewhere give games 32.
        int value = deviceGames;
        for (int i=0; i<otherValues.size(); i++)
        {
            value += otherValues.get(i);
        }

        games = value;
    }


    @Override
    public void writeState(SharedPreferences.Editor preferencesEditor) {
        preferencesEditor.putBoolean("acdone_" + Integer.toString(achievementId), unlocked);
        if (unlocked)
        {
            values.put("acdone_" + Integer.toString(achievementId), 1);
        }
        else
        {
            values.put("acdone_" + Integer.toString(achievementId), 0);
        }
        preferencesEditor.putInt("games_" + Integer.toString(achievementId), games);
        preferencesEditor.putInt("gamesD_" + Integer.toString(achievementId), deviceGames);
        values.put("games_" + Integer.toString(achievementId), games);
        values.put("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, deviceGames);
    }

    /**
     * Zeroes the done flag and both counters in preferences, in values under the plain and
     * per-install keys, and in the two fields.
     */
    @Override
    public void reset(SharedPreferences.Editor preferenceEditor) {
        preferenceEditor.putBoolean("acdone_" + Integer.toString(achievementId), false);
        values.put("acdone_" + Integer.toString(achievementId), 0);
        preferenceEditor.putInt("games_" + Integer.toString(achievementId), 0);
        preferenceEditor.putInt("gamesD_" + Integer.toString(achievementId), 0);
        values.put("games_" + Integer.toString(achievementId), 0);
        values.put("games_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, 0);
        games = 0;
        deviceGames = 0;
    }
}
