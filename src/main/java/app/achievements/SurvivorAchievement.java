/*
 * Unlocks when a match against a non-human opponent ends with the player exactly one point ahead.
 */
package app.achievements;

import net.garvilia.game.assopigliatutto.GameScreen;

/**
 *
 * 1005 achievement: Win a game by a single point.
 *
 */
public class SurvivorAchievement extends AchievementBase {

    public SurvivorAchievement() {
        achievementId = 1005;
        key = "survivor";
        points = 30;
        title = "Sopravvissuto";
        englishTitle = "Survivor";
        description = "Vinci una partita con un solo punto di vantaggio.\nValore: +30 punti!";
        englishDescription = "Win a game by a single point.\nValue: +30 points!";
        kind = 2;
        externalId = "YOUR_ACHIEVEMENT_ID_1005";
    }

    @Override
    public boolean evaluate(GameScreen game) {
        if (game.isFirstPlayerTurn()) return false;
        if (game.isOpponentHuman()) return false;
        // Example: 11 to 10 passes, while 12 to 10 or 10 to 10 returns false. Because the check is
        // an exact equality, any larger margin never counts.
        if (game.getPlayerScoreValue() != game.getOpponentScoreValue() + 1) return false;
        // dirty is set only on the first unlock.
        if (unlocked == false) {
            unlocked = true;
            dirty = true;
        }
        return true;
    }

}
