/*
 * Unlocks when a match against a non-human opponent is won with both the napola and the re bello
 * rules enabled.
 */
package app.achievements;

import net.garvilia.game.assopigliatutto.GameScreen;

/**
 *
 * 1002 achievement: Win a game with the napola and re bello rules on.
 *
 */
public class RuleAchievement extends AchievementBase {

    public RuleAchievement() {
        achievementId = 1002;
        key = "rule";
        points = 20;
        title = "Regole complete";
        englishTitle = "Full rules";
        description = "Vinci una partita con napola e re bello attivi.\nValore: +20 punti!";
        englishDescription = "Win a game with the napola and re bello rules on.\nValue: +20 points!";
        kind = 2;
        externalId = "YOUR_ACHIEVEMENT_ID_1002";
    }

    @Override
    public boolean evaluate(GameScreen game) {
        if (game.isFirstPlayerTurn()) return false;
        if (game.isOpponentHuman()) return false;
        // Both rules must be on; either one alone returns false.
        if (!game.isNapolaEnabled() || !game.isRebelloEnabled()) return false;
        // A strict win is required: equal scores return false.
        if (game.getPlayerScoreValue() <= game.getOpponentScoreValue()) return false;
        // dirty is set only on the transition, so a later qualifying win returns true with nothing
        // new to save.
        if (unlocked == false) {
            unlocked = true;
            dirty = true;
        }
        return true;
    }

}
