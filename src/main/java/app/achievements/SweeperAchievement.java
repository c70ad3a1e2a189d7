/*
 * Unlocks after a hand in which the human player's counters show at least five sweeps, outside
 * matches against a human opponent.
 */
package app.achievements;

import net.garvilia.game.assopigliatutto.GameScreen;

/**
 *
 * 1006 achievement: Clear the whole table 5 times in one hand.
 *
 */
public class SweeperAchievement extends AchievementBase {

    public SweeperAchievement() {
        achievementId = 1006;
        key = "sweeper";
        points = 20;
        title = "Spazzino";
        englishTitle = "Sweeper";
        description = "Porta via tutto il tavolo 5 volte in una mano.\nValore: +20 punti!";
        englishDescription = "Clear the whole table 5 times in one hand.\nValue: +20 points!";
        kind = 1;
        externalId = "YOUR_ACHIEVEMENT_ID_1006";
    }

    @Override
    public boolean evaluate(GameScreen game) {
        if (game.isOpponentHuman()) return false;
        // The threshold is a minimum, so six or more sweeps also qualify.
        if (game.getHumanStats().sweeps < 5) return false;
        if (unlocked == false) {
            unlocked = true;
            dirty = true;
        }
        return true;
    }

}
