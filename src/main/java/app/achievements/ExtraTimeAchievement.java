/*
 * Unlocks an achievement when evaluate sees a game in extra time where the player's score is above
 * the opponent's. It gives up early on the first player's turn, against a human opponent, and in
 * online-or-CPU matches where hasExitOrLeave reports an exit.
 */
package app.achievements;

import net.garvilia.game.assopigliatutto.GameScreen;

/**
 *
 * 1007 achievement: Win a game after both players have scored more than the necessary points to win
 *
 */
public class ExtraTimeAchievement extends AchievementBase {

    public ExtraTimeAchievement() {
        achievementId = 1007;
        key = "swatch";
        points = 30;
        title = "Supplementari";
        englishTitle = "Extra Time";
        description = "Vinci una partita dopo che entrambi i giocatori hanno superato il limite di punti richiesto per vincere.\nValore: +30 punti!";
        englishDescription = "Win a game after both players scored more points than the ones required to win.\nValue: +30 points!";
        kind = 2;
        externalId = "YOUR_ACHIEVEMENT_ID_1007";
    }

    @Override
    public boolean evaluate(GameScreen game) {
        if (game.isFirstPlayerTurn()) return false;
        if (game.isOpponentHuman()) return false;
        if (game.isOnlineOrCpuMatch() && game.hasExitOrLeave()) return false;
        // A tie in extra time does not count, because the comparison is strict.
        if (game.isExtraTime() && game.getPlayerScoreValue() > game.getOpponentScoreValue()) {
            // unlocked and dirty change only on the first success, but every later qualifying call
            // still returns true.
            if (unlocked == false) {
                unlocked = true;
                dirty = true;
            }
            return true;
        }
        return false;
    }

}
