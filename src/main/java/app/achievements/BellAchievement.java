/*
 * Unlocks when the human player's counters, read after a hand, show both the settebello and the re
 * bello taken; matches against a human opponent are skipped.
 */
package app.achievements;

import net.garvilia.game.assopigliatutto.GameScreen;

/**
 *
 * 1014 achievement: Take the settebello and the re bello in the same hand.
 *
 */
public class BellAchievement extends AchievementBase {

    public BellAchievement() {
        achievementId = 1014;
        key = "bell";
        points = 20;
        title = "Coppia bella";
        englishTitle = "Pretty pair";
        description = "Prendi settebello e re bello nella stessa mano.\nValore: +20 punti!";
        englishDescription = "Take the settebello and the re bello in the same hand.\nValue: +20 points!";
        kind = 1;
        externalId = "YOUR_ACHIEVEMENT_ID_1014";
    }

    @Override
    public boolean evaluate(GameScreen game) {
        // Returns false whenever isOpponentHuman reports true, before the counters are looked at.
        if (game.isOpponentHuman()) return false;
        // Read after a hand: both fine cards in the player's pile.
        if (game.getHumanStats().settebello != 1 || game.getHumanStats().reBello != 1) return false;
        // dirty is raised only on the first unlock; later qualifying hands still return true but
        // leave nothing new to save.
        if (unlocked == false) {
            unlocked = true;
            dirty = true;
        }
        return true;
    }

}
