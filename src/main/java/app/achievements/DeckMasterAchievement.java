/*
 * Tracks, as a bit mask, which decks the player has won a match with, and unlocks once 13 distinct
 * decks are set. remainingSteps brings the Play Games step count up to the number of set bits. The
 * mask is stored in preferences under decks_1004 and in values under a key that adds this
 * install's id. That lets restoreSnapshot OR together the masks saved by every install.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.cards.PlayerStats;
import zenvadex.SaveData;
import net.garvilia.game.assopigliatutto.GameScreen;

import java.util.Map;

/**
 *
 * 1004 achievement: Win using all 13 decks
 *
 */
public class DeckMasterAchievement extends AchievementBase {

    /** Bit n is set once a game was won with deck n. */
    public int decks = 0;

    public DeckMasterAchievement() {
        achievementId = 1004;
        key = "deck13";
        points = 100;
        title = "Maestro dei mazzi";
        englishTitle = "Deck master";
        description = "Vinci usando tutti i 13 mazzi.\nValore: +100 punti!";
        englishDescription = "Win using all 13 decks.\nValue: +100 points!";
        kind = 2;
        externalId = "YOUR_ACHIEVEMENT_ID_1004";
    }

    @Override
    public int remainingSteps(Achievement achievement) {
        // Returns the missing steps. Example: 5 bits set and 3 steps on Play Games gives 2; 5 or
        // more steps, or already unlocked there, gives -1.
        if (achievement.getState() == Achievement.STATE_UNLOCKED) return -1;
        int steps = achievement.getCurrentSteps();
        int won = Integer.bitCount(decks);
        return steps < won ? won - steps : -1;
    }

    @Override
    public boolean evaluate(GameScreen screen) {
        // Skips when isFirstPlayerTurn is true or the opponent is human. The player's score must
        // then be strictly higher, so a draw does not count.
        if (screen.isFirstPlayerTurn()) return false;
        if (screen.isOpponentHuman()) return false;
        if (screen.getPlayerScoreValue() <= screen.getOpponentScoreValue()) return false;
        // Java masks the shift count to 0..31, so only indices 0 to 31 get distinct bits. Deck 0
        // is bit value 1 and deck 3 is 8.
        int bit = 1 << screen.getCardTypeIndex();
        // A deck already in the mask returns false without raising dirty, so repeated wins with
        // one deck change nothing.
        if ((decks & bit) != 0) return false;
        decks |= bit;
        dirty = true;
        // Example: the thirteenth distinct deck makes bitCount 13 and unlocks. Here dirty is
        // raised for every new deck, not only on unlock.
        if (Integer.bitCount(decks) >= 13) unlocked = true;
        return true;
    }

    @Override
    public void readPreferences(SharedPreferences p) {
        super.readPreferences(p);
        // The preference key has no install suffix, while the values key adds
        // PlayerStats.installId, so each install's mask is a separate cloud entry.
        decks = p.getInt("decks_" + Integer.toString(achievementId), 0);
        values.put("decks_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, decks);
    }

    /**
     * The decks of every install are joined.
     */
    @Override
    public void restoreSnapshot(SaveData data) {
        super.restoreSnapshot(data);
        Map<String, Integer> stateMap = data.getAchievements();
        for (String k : stateMap.keySet()) {
            // The prefix match takes every install's entry, this one's included; OR keeps decks
            // won on any of them.
            if (k.startsWith("decks_" + Integer.toString(achievementId) + "_")) {
                decks |= stateMap.get(k);
            }
        }
        // dirty is not raised here, so the merged mask reaches preferences only with a later save.
        if (Integer.bitCount(decks) >= 13) unlocked = true;
    }

    @Override
    public void writeState(SharedPreferences.Editor p) {
        super.writeState(p);
        p.putInt("decks_" + Integer.toString(achievementId), decks);
        values.put("decks_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, decks);
    }

    @Override
    public void reset(SharedPreferences.Editor p) {
        super.reset(p);
        decks = 0;
        p.putInt("decks_" + Integer.toString(achievementId), 0);
        values.put("decks_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, 0);
    }
}
