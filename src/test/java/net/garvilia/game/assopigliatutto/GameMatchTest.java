package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        AppRun app = AppRun.start(720, 1280);
        CyririxEngine engine = app.activity.engine;

        // what the menu does before it hands the match its settings (11 points, saved difficulty,
        // no extra rules): the achievements loaded
        AppData.init();
        AppData.getInstance().load(engine.getSharedPreferences("achi"));
        GameSettings settings = new GameSettings();
        settings.load(engine.getSharedPreferences("game"));
        settings.gamesToWin = 11;
        settings.rebello = false;
        settings.napula = false;
        GameScreen game = (GameScreen) engine.getScreenManager().screens.get("Asso");
        game.setListener(settings);
        engine.getScreenManager().jumpToScreen("Asso");
        engine.setTouchListener(game);
        app.frames(1);
        app.playToEnd(game);

        assertTrue(game.matchOver);
        int mine = game.players[0].total;
        int other = game.players[1].total;
        assertTrue(Math.max(mine, other) >= 11);
        assertTrue(mine != other);
        PlayerStats stats = new PlayerStats();
        SharedPreferences saved = engine.getSharedPreferences("stats");
        stats.load(saved);
        assertEquals(1, stats.gamesPerLevel[settings.difficulty]);
        assertEquals(mine > other ? 1 : 0, stats.wonPerLevel[settings.difficulty]);
        assertEquals(mine > other ? 0 : 1, stats.lostPerLevel[settings.difficulty]);
        assertEquals(mine, stats.pointsPerLevel[settings.difficulty]);

        // a touch after the end goes back to the menu
        app.touch(45.0f, 80.0f);
        assertTrue(game.isPendingEnter());
        for (int i = 0; i < 200 && app.current() == game; i++)
            app.frames(1);
        GameMenuScreen menu = app.menu();
        app.frames(1);
        assertEquals(0, menu.currentState);
        // the menu's stats panel (at the saved difficulty) counts the match
        assertEquals(app.activity.getString(R.string.menu_st_tgames) + " 1", ((TCUIBaseText) menu.arrowButtons.get(4)).getText());
    }

    /**
     * After the deal GlSceneRenderer draws the table and the 40 cards of the scene: the player's
     * hand and the table with the deck's page, the opponent's hand and the deck with the back's.
     */
    @Test
    @Config(shadows = { GlRecorder.class, GlRecorder.Gles30.class })
    public void dealtCardsAreDrawnWithTheDeckAndBackPages() {
        GlRecorder.clear();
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
        SceneGraph graph = game.scene.getChild(0);
        for (int i = 0; i < graph.getItemCount(); i++) {
            if (graph.getItem(i) instanceof RenderNode) drawn.add(((RenderNode) graph.getItem(i)).getMeshObject());
        }
        assertEquals(41, drawn.size());
        CachedPage face = engine.getMaterialManager().findMaterial("cards/" + settings.cardTypeName + ".png");
        CachedPage back = engine.getMaterialManager().findMaterial("cards/" + GameScreen.BACKS[settings.cardBack] + ".png");
        for (Player card : game.cards) {
            assertTrue(drawn.contains(card.mesh));
            boolean faceUp = game.players[0].getHand().getCards().contains(card)
                    || game.tableBoard.indexOfSlot(card) != -1;
            assertSame(card.getCode(), faceUp ? face : back, card.mesh.getCurrentPage());
        }
        GlRecorder.log.clear();
        app.renderer.onDrawFrame(null);
        assertEquals(41, GlRecorder.calls("glDrawElements").size());
    }
}
