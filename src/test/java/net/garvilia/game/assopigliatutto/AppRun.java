/*
 * Runs the AssoPigliatutto Activity on Robolectric up to resumed. The test then makes the
 * renderer's GL-thread calls itself and idles the main looper after every frame, so frames and
 * posted work alternate on one thread. Touches reach the GL view in pixels worked out from world
 * coordinates. tap finds a menu widget's point through its hit test, and touch maps the 90 by 160
 * world onto the view. move plays one turn and checks each computer move against the captures its
 * card had before the frame.
 */
package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.badlogic.gdx.math.Vector3;

import app.cards.MoveSequence;
import app.cards.Player;
import app.config.CyririxRenderer;
import app.render.GlSceneRenderer;
import app.widget.UiElement;
import net.garvilia.cyririx.core.TCBaseGLSurfaceView;
import ui.Screen;

/**
 * The app from its launcher Activity, with the GL thread's calls (surface, frames) made by the
 * test, and touches on its view: the steps the tests that start the app share.
 */
public class AppRun {

    /** The GL the GL thread hands the renderer; the engine makes its GL calls through GLES20. */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> null);

    final ActivityController<AssoPigliatutto> controller;
    final AssoPigliatutto activity;
    final CyririxRenderer renderer;

    /** The Activity built up to resumed; Robolectric plays no media, so every sound gets a length. */
    AppRun() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        controller = Robolectric.buildActivity(AssoPigliatutto.class).create().start().resume();
        activity = controller.get();
        // The renderer comes from the view so frames can be drawn without a GL thread.
        renderer = ((TCBaseGLSurfaceView) activity.glView).getRenderer();
    }

    /** The started app with its surface created and sized, three frames drawn and the menu faded in. */
    static AppRun start(int width, int height) {
        AppRun app = new AppRun();
        app.surface(width, height);
        app.frames(3);
        app.settle();
        return app;
    }

    /** The GL thread's first calls: the surface created and sized; the view laid out to the size. */
    void surface(int width, int height) {
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(null, width, height);
        // The layout sets the view's width and height, which touch() scales by.
        activity.glView.layout(0, 0, width, height);
    }

    /** Frames drawn, each followed by what the main thread has to do. */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(null);
            // Idling the main looper runs what the frame posted to it before the next frame is
            // drawn.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    Screen current() {
        return activity.engine.getScreenManager().getCurrentScreen();
    }

    GameMenuScreen menu() {
        return (GameMenuScreen) current();
    }

    /** Frames until the menu has faded in and its panels stopped moving. */
    void settle() {
        // At most 300 frames, then two more so work posted by the last changes is done.
        for (int i = 0; i < 300 && (GlSceneRenderer.fade < 1.0f || menu().cameraMover.isActive()); i++)
            frames(1);
        frames(2);
    }

    /** A touch on the view where the menu's widget shows, the point found with the widget's own hit test. */
    void tap(UiElement widget) {
        GameMenuScreen menu = menu();
        settle();
        Vector3 camera = menu.cameraMover.getCamera().position;
        // The window searched is 90 units wide, centred on the camera's x, and 160 tall from half
        // a panel below the camera's y.
        float left = camera.x - 45.0f;
        float bottom = camera.y - menu.panelHeight / 2.0f;
        for (int y = (int) bottom; y < bottom + 160; y++) {
            for (int x = (int) left; x < left + 90; x++) {
                // Whole-unit points are tried row by row from the bottom, left to right; the first
                // point hit is used at its cell's centre (+0.5).
                if (widget.isHit(0, x, y)) {
                    long now = SystemClock.uptimeMillis();
                    // x is scaled from the window's left edge. y is flipped because view pixels
                    // grow downward. Only a down is sent.
                    activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                            (x + 0.5f - left) * menu.pixelsPerUnitX, menu.screenHeight - (y + 0.5f - bottom) * menu.pixelsPerUnitY, 0));
                    shadowOf(Looper.getMainLooper()).idle();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("the widget does not show");
    }

    /** A tap at a point of the game's 90 by 160 world (y from the top), in the view's pixels. */
    void touch(float worldX, float worldY) {
        // On a 900-pixel-wide view worldX 45 becomes 450; y is scaled the same way against 160.
        float x = worldX * activity.glView.getWidth() / 90.0f;
        float y = worldY * activity.glView.getHeight() / 160.0f;
        long now = SystemClock.uptimeMillis();
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The match played by touches to its end. */
    void playToEnd(GameScreen game) {
        // Stops when the match ends, or after 2000 moves at most.
        for (int moves = 0; !game.matchOver && moves < 2000; moves++) {
            move(game);
        }
    }

    /**
     * A frame, after the player's touch when it is the player's turn: the first card of the hand, in
     * its lane at the bottom; with several captures, a table card of the first one that the others
     * lack. A computer's move in the frame is checked against the captures its card had: a card laid
     * had none, a card that took took one of them.
     */
    void move(GameScreen game) {
        // x = 15 + 30 * lane gives 15 for lane 0 and 45 for lane 1; y = 150 is near the bottom of
        // the 160-unit world.
        if (game.turn == 0 && game.pending == null) {
            touch(15.0f + 30.0f * game.players[0].getHand().cardAt(0).getLaneIndex(), 150.0f);
        } else if (game.pending != null) {
            // With a capture choice pending, the slot from choice is touched at its x and its
            // centre height.
            int slot = choice(game);
            touch(game.tableBoard.slotX[slot], slotCentre(slot));
        }
        // Only player 1's turn is checked; any other turn just draws a frame.
        if (game.turn != 1) {
            frames(1);
            return;
        }
        ArrayList<Player> hand = new ArrayList<>(game.players[1].getHand().getCards());
        HashMap<Player, List<List<Player>>> captures = new HashMap<>();
        // The table's moves for each card in the computer's hand are copied before the frame in
        // which the computer plays.
        for (Player card : hand) {
            game.tableBoard.filterMovesByPile(card);
            List<List<Player>> taken = new ArrayList<>();
            for (MoveSequence move : game.tableBoard.getMoves()) taken.add(new ArrayList<>(move.cards));
            captures.put(card, taken);
        }
        // The dealt list and pile size show after the frame whether a new hand was dealt and
        // whether anything was taken.
        ArrayList<Player> dealt = game.cards;
        int pile = game.players[1].scoringCards.size();
        frames(1);
        // the last move of a hand is not looked at: the hand is scored and the next one dealt
        if (game.turn == 1 || game.matchOver || game.cards != dealt) return;
        // Taking away the cards still held leaves the one card played.
        hand.removeAll(game.players[1].getHand().getCards());
        List<Player> now = game.players[1].scoringCards;
        // An unchanged pile means the card was laid and so must have had no captures. Otherwise
        // the new pile entries, without the first of them, must equal one of its capture lists.
        if (now.size() == pile) {
            assertTrue(hand.get(0).getCode(), captures.get(hand.get(0)).isEmpty());
        } else {
            assertTrue(hand.get(0).getCode(), captures.get(hand.get(0)).contains(now.subList(pile + 1, now.size())));
        }
    }

    /**
     * Takes a card of the first move that some other move lacks, so touching its slot tells the
     * moves apart. If every move holds all of the first move's cards, the first card of the first
     * move is used.
     */
    private static int choice(GameScreen game) {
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
    private static float slotCentre(int slot) {
        // Pair slot / 2 odd gives +13.6 and even gives -13.6; slots 8 and up get -40.8 and slot 12
        // gets -68. Slot 2 gives 82 + 13.6 - 12.75 = 82.85, slot 12 gives 82 - 68 - 12.75 = 1.25.
        float offset = ((slot / 2) % 2) == 1 ? 13.6f : -13.6f;
        if (slot >= 8) offset = -40.8f;
        if (slot == 12) offset = -68.0f;
        return 82.0f + offset - 12.75f;
    }

    /** Frames until the condition holds (at most 20 seconds: a link's messages come over threads). */
    void framesUntil(BooleanSupplier condition) {
        // The condition is tested first; while it fails, the deadline is checked and one more
        // frame drawn.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); frames(1))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    /** Waits, with the main thread's work done, until the condition holds (at most ten seconds). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Draws no frames: only the main looper runs, with 10 ms sleeps that give other threads
        // time to work.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
