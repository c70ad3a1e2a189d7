package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.cards.AppData;
import app.cards.GameSettings;
import app.cards.MoveSequence;
import app.cards.Player;
import app.cards.PlayerStats;
import app.config.CyririxEngine;
import app.config.CyririxRenderer;
import app.model.MeshObject;
import app.render.GlRecorder;
import app.render.RenderNode;
import app.render.SceneGraph;
import app.storage.CachedPage;
import net.garvilia.cyririx.core.TCBaseGLSurfaceView;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;

/**
 * A match against the computer from the app's start, played with touches on the view.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMatchTest {

    @Test
    public void matchAgainstTheComputerPlayedByTouchesToItsEnd() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        AssoPigliatutto activity = Robolectric.buildActivity(AssoPigliatutto.class)
                .create().start().resume().get();
        CyririxEngine engine = activity.engine;
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> null);
        CyririxRenderer renderer = ((TCBaseGLSurfaceView) activity.glView).getRenderer();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 720, 1280);
        activity.glView.layout(0, 0, 720, 1280);
        // the menu shows first
        renderer.onDrawFrame(gl);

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
        renderer.onDrawFrame(gl);

        for (int moves = 0; !game.matchOver && moves < 2000; moves++) {
            if (game.turn == 0 && game.pending == null) {
                // a touch on the first card of the hand, in its lane at the bottom
                int lane = game.players[0].getHand().cardAt(0).getLaneIndex();
                touch(activity, 15.0f + 30.0f * lane, 150.0f);
            } else if (game.pending != null) {
                // several captures: a touch on a table card of the first one that the others lack
                touch(activity, game.tableBoard.slotX[choice(game)], slotCentre(choice(game)));
            }
            renderer.onDrawFrame(gl);
        }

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

        // a touch after the end goes back to the menu
        touch(activity, 45.0f, 80.0f);
        assertTrue(game.isPendingEnter());
        for (int i = 0; i < 200 && engine.getScreenManager().getCurrentScreen() == game; i++)
            renderer.onDrawFrame(gl);
        GameMenuScreen menu = (GameMenuScreen) engine.getScreenManager().getCurrentScreen();
        renderer.onDrawFrame(gl);
        assertEquals(0, menu.currentState);
        // the menu's stats panel (at the saved difficulty) counts the match
        assertEquals(activity.getString(R.string.menu_st_tgames) + " 1", ((TCUIBaseText) menu.arrowButtons.get(4)).getText());
    }

    /**
     * After the deal GlSceneRenderer draws the table and the 40 cards of the scene: the player's
     * hand and the table with the deck's page, the opponent's hand and the deck with the back's.
     */
    @Test
    @Config(shadows = { GlRecorder.class, GlRecorder.Gles30.class })
    public void dealtCardsAreDrawnWithTheDeckAndBackPages() {
        GlRecorder.clear();
        AssoPigliatutto activity = Robolectric.buildActivity(AssoPigliatutto.class)
                .create().start().resume().get();
        CyririxEngine engine = activity.engine;
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> null);
        CyririxRenderer renderer = ((TCBaseGLSurfaceView) activity.glView).getRenderer();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 720, 1280);
        AppData.init();
        GameSettings settings = new GameSettings();
        settings.load(engine.getSharedPreferences("game"));
        GameScreen game = (GameScreen) engine.getScreenManager().screens.get("Asso");
        game.setListener(settings);
        engine.getScreenManager().jumpToScreen("Asso");
        // the deal's moves and turns: about a second of frames
        for (int i = 0; i < 80; i++) {
            renderer.onDrawFrame(gl);
        }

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
        renderer.onDrawFrame(gl);
        assertEquals(41, GlRecorder.calls("glDrawElements").size());
    }

    static int choice(GameScreen game) {
        ArrayList<MoveSequence> moves = game.tableBoard.getMoves();
        for (Player card : moves.get(0).cards) {
            for (MoveSequence other : moves) {
                if (!other.cards.contains(card)) {
                    return game.tableBoard.indexOfSlot(card);
                }
            }
        }
        return game.tableBoard.indexOfSlot(moves.get(0).cards.get(0));
    }

    /** y from the top of the middle of a table slot, as TableBoard.findCardAt reads it. */
    static float slotCentre(int slot) {
        float offset = ((slot / 2) % 2) == 1 ? 13.6f : -13.6f;
        if (slot >= 8) offset = -40.8f;
        if (slot == 12) offset = -68.0f;
        return 82.0f + offset - 12.75f;
    }

    /** A tap at a point of the 90 by 160 world (y from the top), in the view's pixels. */
    static void touch(AssoPigliatutto activity, float worldX, float worldY) {
        float x = worldX * activity.glView.getWidth() / 90.0f;
        float y = worldY * activity.glView.getHeight() / 160.0f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        activity.glView.dispatchTouchEvent(down);
        activity.glView.dispatchTouchEvent(up);
    }
}
