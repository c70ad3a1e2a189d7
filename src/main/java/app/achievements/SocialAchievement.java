/*
 * Unlocks after the first finished match against a human opponent, with no condition on the score.
 */
package app.achievements;

import net.garvilia.game.assopigliatutto.GameScreen;

/**
 *
 * 1001 achievement: Play a game against a friend over Bluetooth or Wi-Fi.
 *
 */
public class SocialAchievement extends AchievementBase {

    public SocialAchievement() {
        achievementId = 1001;
        key = "social";
        points = 20;
        title = "Sfida tra amici";
        englishTitle = "Among friends";
        description = "Gioca una partita contro un amico via Bluetooth o Wi-Fi.\nValore: +20 punti!";
        englishDescription = "Play a game against a friend over Bluetooth or Wi-Fi.\nValue: +20 points!";
        kind = 2;
        externalId = "YOUR_ACHIEVEMENT_ID_1001";
    }

    @Override
    public boolean evaluate(GameScreen game) {
        // Uses the same isFirstPlayerTurn gate as the other match-end checks, returning false
        // whenever it reports true.
        if (game.isFirstPlayerTurn()) return false;
        // Any finished match against a human on the local link counts, won or lost.
        if (!game.isOpponentHuman()) return false;
        // Later matches against a human still return true, but dirty is raised only when
        // unlocking.
        if (unlocked == false) {
            unlocked = true;
            dirty = true;
        }
        return true;
    }

}
