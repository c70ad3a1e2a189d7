/*
 * Plays whole matches of the card game in a Robolectric-hosted app, using AppRun to start the
 * activity, step renderer frames and inject touches. It then checks the outcome on the GameScreen,
 * the saved PlayerStats, the menu's stats text and the GL calls that GlRecorder logs. Each test
 * builds its own AppRun. The first and last tests set the game screen up by hand: data and
 * settings loaded, settings overridden, listener set, then the jump to "Asso". The other two tests
 * reach the match through the menu's new-game panel.
 */
package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.achievements.AchievementBase;
import app.cards.AppData;
import app.cards.GameSettings;
import app.cards.Player;
import app.cards.PlayerStats;
import app.config.CyririxEngine;
import app.model.MeshObject;
import app.render.GlRecorder;
import app.render.RenderNode;
import app.render.SceneGraph;
import app.storage.CachedPage;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;

/**
 * A match against the computer from the app's start, played with touches on the view.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMatchTest {

    @Test
    public void matchAgainstTheComputerPlayedByTouchesToItsEnd() {
        // Every later step goes through this harness: frames, touches, the current screen and the
        // menu lookup.
        AppRun app = AppRun.start(720, 1280);
        CyririxEngine engine = app.activity.engine;

        // what the menu does before it hands the match its settings (11 points, saved difficulty,
        // no extra rules): the achievements loaded
        AppData.init();
        // AppData.init runs before getInstance, which then reads the achievement state from the
        // "achi" preferences.
        AppData.getInstance().load(engine.getSharedPreferences("achi"));
        GameSettings settings = new GameSettings();
        // The saved values supply the difficulty and card options. The three assignments after
        // this line override the rules, so the difficulty that indexes the stats arrays below
        // comes from storage.
        settings.load(engine.getSharedPreferences("game"));
        settings.gamesToWin = 11;
        settings.rebello = false;
        settings.napula = false;
        // The settings are handed over before jumpToScreen, and the touch listener is set after
        // it, so touches sent through AppRun reach the game screen.
        GameScreen game = (GameScreen) engine.getScreenManager().screens.get("Asso");
        game.setListener(settings);
        engine.getScreenManager().jumpToScreen("Asso");
        engine.setTouchListener(game);
        app.frames(1);
        app.playToEnd(game);

        // A finished match has one total at or above the target and no tie; with 11 to win, for
        // example, 11 to 7 passes.
        assertTrue(game.matchOver);
        int mine = game.players[0].total;
        int other = game.players[1].total;
        assertTrue(Math.max(mine, other) >= 11);
        assertTrue(mine != other);
        // A fresh PlayerStats reads what the finished match wrote to "stats". Since this is the
        // only match in the test, games is 1, exactly one of won and lost is 1, and points equal
        // the player's total. For example, a result of 11 to 7 gives won 1, lost 0 and points 11.
        PlayerStats stats = new PlayerStats();
        SharedPreferences saved = engine.getSharedPreferences("stats");
        stats.load(saved);
        assertEquals(1, stats.gamesPerLevel[settings.difficulty]);
        assertEquals(mine > other ? 1 : 0, stats.wonPerLevel[settings.difficulty]);
        assertEquals(mine > other ? 0 : 1, stats.lostPerLevel[settings.difficulty]);
        assertEquals(mine, stats.pointsPerLevel[settings.difficulty]);

        // a touch after the end goes back to the menu
        app.touch(45.0f, 80.0f);
        // The touch only marks the screen for leaving. The loop then allows up to 200 frames for
        // the menu to become current and stops as soon as it does.
        assertTrue(game.isPendingEnter());
        for (int i = 0; i < 200 && app.current() == game; i++)
            app.frames(1);
        GameMenuScreen menu = app.menu();
        app.frames(1);
        // State 0 is the one the menu opens in, and the extra frame lets it show the refreshed
        // stats.
        assertEquals(0, menu.currentState);
        // the menu's stats panel (at the saved difficulty) counts the match
        assertEquals(app.activity.getString(R.string.menu_st_tgames) + " 1", ((TCUIBaseText) menu.statsElements.get(4)).getText());
    }

    /** A match started from the menu's new-game panel at the difficulty, with its other options as saved. */
    private static GameScreen matchFromMenu(AppRun app, int difficulty) {
        GameMenuScreen menu = app.menu();
        // Main button 1 opens the new-game panel, and that panel's button 8 steps the difficulty
        // until it matches. The requested value must therefore be one the button reaches, or the
        // loop never ends. Button 2 starts the match.
        app.tap(menu.mainButtons.get(1));
        while (menu.difficulty != difficulty) app.tap(menu.newGameButtons.get(8));
        app.tap(menu.newGameButtons.get(2));
        // If the menu is still current after 200 frames, the cast below fails with a
        // ClassCastException.
        for (int i = 0; i < 200 && app.current() == menu; i++)
            app.frames(1);
        return (GameScreen) app.current();
    }

    /**
     * At each difficulty a match from the menu to its end, with the computer's moves legal; the
     * totals and the target shown throughout, each hand's points when it ends, the winner at the end.
     */
    @Test
    public void matchAtEachDifficultyFromTheMenuToItsEndWithTheScoreShown() {
        AppRun app = AppRun.start(720, 1280);
        // All five difficulties are played in one app. Each round ends back on the menu, which is
        // where matchFromMenu expects to start.
        for (int difficulty = 0; difficulty <= 4; difficulty++) {
            GameScreen game = matchFromMenu(app, difficulty);
            int target = game.settings.gamesToWin;
            assertEquals(app.activity.getString(R.string.game_score, 0, 0, target), game.totalsText.getText());
            // The 2000-move cap keeps the loop from hanging; if it is reached, the matchOver
            // assertion after the loop fails.
            for (int moves = 0; !game.matchOver && moves < 2000; moves++) {
                int mine = game.players[0].total;
                int other = game.players[1].total;
                app.move(game);
                assertEquals(app.activity.getString(R.string.game_score, game.players[0].total, game.players[1].total, target),
                        game.totalsText.getText());
                // A change in the sum of the totals means a hand ended on this move, and the hand
                // line then shows each side's gain. For example, totals of 3 and 5 becoming 7 and
                // 6 must show 4 and 1. The check is skipped on the final move, because the hand
                // line then shows the result instead.
                if (!game.matchOver && game.players[0].total + game.players[1].total != mine + other) {
                    assertEquals(app.activity.getString(R.string.game_hand, game.players[0].total - mine, game.players[1].total - other),
                            game.handText.getText());
                }
            }
            assertTrue(game.matchOver);
            // Ties are excluded at the end, so a greater-than comparison decides between the won
            // and lost text.
            boolean won = game.players[0].total > game.players[1].total;
            assertEquals(app.activity.getString(won ? R.string.game_won : R.string.game_lost), game.handText.getText());
            // the texts are drawn over the cards
            assertSame(game.scoreTexts, game.scene.getChild(0).getItem(game.scene.getChild(0).getItemCount() - 1));
            // This touch returns to the menu so the next difficulty starts from there.
            app.touch(45.0f, 80.0f);
            for (int i = 0; i < 200 && app.current() == game; i++)
                app.frames(1);
        }
    }

    /** An achievement earned in a hand stays after the back key, when the menu reads them again. */
    @Test
    public void achievementEarnedInAHandIsKeptAfterLeavingTheMatch() {
        AppRun app = AppRun.start(720, 1280);
        GameScreen game = matchFromMenu(app, 1);
        // the hand ends with the settebello and the re bello in the player's pile: "Pretty pair"
        for (Player card : game.cards) {
            // The two cards are found by code and put straight into the player's scoring pile, so
            // endHand scores them without any play.
            if (card.getCode().equals("q6") || card.getCode().equals("q9")) game.players[0].scoringCards.add(card);
        }
        game.endHand();
        // The back key leaves the match, and the loop waits up to 200 frames for the menu to take
        // over and reload achievements.
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 200 && app.current() == game; i++)
            app.frames(1);
        AchievementBase bell = AppData.getInstance().getItem(3);
        // The key check makes sure index 3 really is the achievement this test expects.
        assertEquals("bell", bell.key);
        assertTrue(bell.unlocked);
    }

    /**
     * After the deal GlSceneRenderer draws the table and the 40 cards of the scene: the player's
     * hand and the table with the deck's page, the opponent's hand and the deck with the back's.
     */
    @Test
    @Config(shadows = { GlRecorder.class, GlRecorder.Gles30.class })
    public void dealtCardsAreDrawnWithTheDeckAndBackPages() {
        // GlRecorder's state is static, so it is cleared before this test's app makes any GL
        // calls.
        GlRecorder.clear();
        // Unlike the other tests, this one does not call start: the surface is created by hand and
        // the menu is bypassed by jumping straight to the game screen.
        AppRun app = new AppRun();
        app.surface(720, 1280);
        CyririxEngine engine = app.activity.engine;
        AppData.init();
        GameSettings settings = new GameSettings();
        settings.load(engine.getSharedPreferences("game"));
        GameScreen game = (GameScreen) engine.getScreenManager().screens.get("Asso");
        game.setListener(settings);
        engine.getScreenManager().jumpToScreen("Asso");
        // the deal's moves and turns: about a second of frames
        app.frames(80);

        ArrayList<MeshObject> drawn = new ArrayList<>();
        // Only the RenderNode items of the first child graph are counted. The 41 meshes are the 40
        // cards plus the table.
        SceneGraph graph = game.scene.getChild(0);
        for (int i = 0; i < graph.getItemCount(); i++) {
            if (graph.getItem(i) instanceof RenderNode) drawn.add(((RenderNode) graph.getItem(i)).getMeshObject());
        }
        assertEquals(41, drawn.size());
        CachedPage face = engine.getMaterialManager().findMaterial("cards/" + settings.cardTypeName + ".png");
        CachedPage back = engine.getMaterialManager().findMaterial("cards/" + GameScreen.BACKS[settings.cardBack] + ".png");
        for (Player card : game.cards) {
            assertTrue(drawn.contains(card.mesh));
            // A card counts as face up when it is in the player's hand or in a table slot, since
            // indexOfSlot returns -1 otherwise. Face-up cards must show the deck's page and all
            // others the page chosen by cardBack.
            boolean faceUp = game.players[0].getHand().getCards().contains(card)
                    || game.tableBoard.indexOfSlot(card) != -1;
            assertSame(card.getCode(), faceUp ? face : back, card.mesh.getCurrentPage());
        }
        // The log is emptied after the deal so that only this one frame is counted: one
        // glDrawElements per mesh, 41 in total.
        GlRecorder.log.clear();
        app.renderer.onDrawFrame(null);
        assertEquals(41, GlRecorder.calls("glDrawElements").size());
    }
}
