/*
 * Unlocks on the first won online match that ended without either side leaving; it is evaluated at
 * match end.
 */
package app.achievements;

import net.garvilia.game.assopigliatutto.GameScreen;

/**
 *
 * 1000 achievement: Win a game online.
 *
 */
public class OnlineAchievement extends AchievementBase {

    public OnlineAchievement() {
        achievementId = 1000;
        key = "online";
        points = 20;
        title = "Giocatore online";
        englishTitle = "Online player";
        description = "Vinci una partita online.\nValore: +20 punti!";
        englishDescription = "Win a game online.\nValue: +20 points!";
        kind = 2;
        externalId = "YOUR_ACHIEVEMENT_ID_1000";
    }

    @Override
    public boolean evaluate(GameScreen game) {
        // Returns false while isFirstPlayerTurn reports true, as the other match-end checks also
        // do.
        if (game.isFirstPlayerTurn()) return false;
        // Online only, and not when a side left the match.
        if (!game.isOnlineMatch() || game.hasExitOrLeave()) return false;
        // A tie fails here; only a strictly higher player score counts.
        if (game.getPlayerScoreValue() <= game.getOpponentScoreValue()) return false;
        // dirty is set only on the first unlock.
        if (unlocked == false) {
            unlocked = true;
            dirty = true;
        }
        return true;
    }

}
