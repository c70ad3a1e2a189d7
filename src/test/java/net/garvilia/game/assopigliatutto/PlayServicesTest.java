package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.badlogic.gdx.math.Vector3;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.a_2;

import app.achievements.AchievementBase;
import app.cards.AppData;
import app.config.CyririxRenderer;
import app.render.GlSceneRenderer;
import app.widget.UiElement;
import net.garvilia.cyririx.core.TCBaseGLSurfaceView;
import ui.Screen;
import zenvadex.SaveData;

/**
 * Play Games, the cloud save and interstitials, played from the app's start: the Activity, touches
 * on its GL view, and the stand-ins of stubs/ as the local Play services.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {

    private ActivityController<AssoPigliatutto> controller;
    private AssoPigliatutto activity;
    private GameMenuScreen menu;
    private CyririxRenderer renderer;
    private GL10 gl;

    @Before
    public void setUp() {
        Games.reset();
        InterstitialAd.setTestFill(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private void start() {
        controller = Robolectric.buildActivity(AssoPigliatutto.class).create().start().resume();
        activity = controller.get();
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> null);
        renderer = ((TCBaseGLSurfaceView) activity.glView).getRenderer();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 720, 1280);
        activity.glView.layout(0, 0, 720, 1280);
        frames(3);
        menu = (GameMenuScreen) current();
        settle();
    }

    private Screen current() {
        return activity.engine.getScreenManager().getCurrentScreen();
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Frames until the menu has faded in and its panels stopped moving. */
    private void settle() {
        for (int i = 0; i < 300 && (GlSceneRenderer.fade < 1.0f || menu.backgroundSprite.isActive()); i++)
            frames(1);
        frames(2);
    }

    /** A touch on the view where the widget shows, the point found with the widget's own hit test. */
    private void tap(UiElement widget) {
        Vector3 camera = menu.backgroundSprite.getCamera().position;
        float left = camera.x - 45.0f;
        float bottom = camera.y - menu.panelHeight / 2.0f;
        for (int y = (int) bottom; y < bottom + 160; y++) {
            for (int x = (int) left; x < left + 90; x++) {
                if (widget.isHit(0, x, y)) {
                    long now = SystemClock.uptimeMillis();
                    activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                            (x + 0.5f - left) * menu.offsetX, menu.pageIndex - (y + 0.5f - bottom) * menu.offsetY, 0));
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("the widget does not show");
    }

    /** The multiplayer button asks for the notification permission first: the player grants it. */
    private void openMultiplayerPanel() {
        tap(menu.mainButtons.get(3));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        settle();
        assertEquals(1, menu.currentState);
    }

    /** From the new-game panel into a match against the computer. */
    private GameScreen startMatch() {
        tap(menu.mainButtons.get(1));
        tap(menu.backButtons.get(2));
        for (int i = 0; i < 200 && current() == menu; i++)
            frames(1);
        return (GameScreen) current();
    }

    /** A match played by touches to its end and a touch back to the menu; true when the player won. */
    private boolean playMatch() {
        GameScreen game = startMatch();
        for (int moves = 0; !game.matchOver && moves < 2000; moves++) {
            if (game.turn == 0 && game.pending == null) {
                GameMatchTest.touch(activity, 15.0f + 30.0f * game.players[0].getHand().cardAt(0).getLaneIndex(), 150.0f);
            } else if (game.pending != null) {
                int slot = GameMatchTest.choice(game);
                GameMatchTest.touch(activity, game.tableBoard.slotX[slot], GameMatchTest.slotCentre(slot));
            }
            frames(1);
        }
        GameMatchTest.touch(activity, 45.0f, 80.0f);
        for (int i = 0; i < 200 && current() == game; i++)
            frames(1);
        settle();
        return game.players[0].total > game.players[1].total;
    }

    private static void signInAtStart(boolean on) {
        RuntimeEnvironment.getApplication().getSharedPreferences("gpautolog", 0).edit()
                .putBoolean("startlogin", on).commit();
    }

    @Test
    public void playGamesPanelSignsInAndOut() {
        signInAtStart(false);
        start();
        assertFalse(menu.gameHelper.isSignedIn());
        openMultiplayerPanel();

        tap(menu.buttonsPregame.get(0));
        assertTrue(menu.gameHelper.isSignedIn());
        // signed in: the menu opened the cloud save, and the same button opens the Play Games panel
        assertTrue(menu.achievementTracker.isOpen());
        tap(menu.buttonsPregame.get(0));
        assertEquals(10, menu.currentState);

        tap(menu.buttonsOptions.get(4));
        assertFalse(menu.gameHelper.isSignedIn());
        assertEquals(1, menu.currentState);
        assertFalse(activity.getSharedPreferences("gpautolog", 0).getBoolean("startlogin", true));
    }

    @Test
    public void achievementsEarnedInAMatchReachTheServiceAndTheirScreenOpens() {
        AppData.init();
        AchievementBase rules = AppData.getInstance().getItem(2);
        AchievementBase wins10 = AppData.getInstance().getItem(9);
        Games.Achievements.define(rules.externalId, Achievement.TYPE_STANDARD, 0);
        Games.Achievements.define(wins10.externalId, Achievement.TYPE_INCREMENTAL, 10);
        start();
        // the napola and re bello rules on against the easiest computer, then matches until one is won
        tap(menu.mainButtons.get(1));
        tap(menu.backButtons.get(13));
        tap(menu.backButtons.get(15));
        tap(menu.backButtons.get(7));
        tap(menu.backButtons.get(4));
        int matches = 0;
        while (!playMatch()) {
            assertTrue(++matches < 20);
        }

        AchievementBuffer onService = Games.Achievements.load(menu.gameHelper.getApiClient(), true)
                .await().getAchievements();
        assertEquals(Achievement.STATE_UNLOCKED, onService.get(0).getState());
        assertEquals(1, onService.get(1).getCurrentSteps());

        openMultiplayerPanel();
        tap(menu.buttonsPregame.get(0));
        tap(menu.buttonsOptions.get(2));
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.getAction());
    }

    @Test
    public void leaderboardScoresAreSubmitted() {
        // 40 online points won on this install
        RuntimeEnvironment.getApplication().getSharedPreferences("stats", 0).edit()
                .putInt("onlinepoints", 40).putInt("onlinepointsd", 40).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit()
                .putBoolean("firstlaunch", false).commit();
        start();
        Long submitted = Games.Leaderboards.bestScore(menu.playerStats.onlineId);
        assertNotNull(submitted);
        assertEquals(40 + menu.playerStats.achiScore, (long) submitted);
    }

    private static void commit(a_2 device, Snapshot snapshot, String statKey, int value) {
        SaveData data = new SaveData();
        data.stats.put(statKey, value);
        snapshot.getSnapshotContents().writeBytes(data.toBytes());
        Games.Snapshots.commitAndClose(device.getApiClient(), snapshot,
                new SnapshotMetadataChange.Builder().build()).await();
    }

    @Test
    public void cloudSaveRestoredOnANewStartWithAConflictResolved() throws Exception {
        // two other devices saved easy points from the same version: the cloud save is in conflict
        a_2 device = new a_2();
        device.beginSignIn();
        Snapshot fromA = Games.Snapshots.open(device.getApiClient(), "AssoPT-0", true).await().getSnapshot();
        Snapshot fromB = Games.Snapshots.open(device.getApiClient(), "AssoPT-0", true).await().getSnapshot();
        commit(device, fromA, "easy_devA", 10);
        commit(device, fromB, "easy_devB", 7);

        start();
        assertEquals(17, menu.playerStats.pointsPerLevel[1]);
        Snapshots.OpenSnapshotResult cloud = Games.Snapshots.open(device.getApiClient(), "AssoPT-0", false).await();
        assertEquals(0, cloud.getStatus().getStatusCode());
        assertNull(cloud.getConflictingSnapshot());

        // a new start with nothing kept on the device restores the points from the cloud
        controller.pause().stop().destroy();
        for (String name : new String[] { "stats", "achi", "loccloud", "game" }) {
            RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit().clear().commit();
        }
        start();
        assertEquals(17, menu.playerStats.pointsPerLevel[1]);
    }

    @Test
    public void interstitialShownBetweenMatchesOnlyWhenOneLoads() {
        start();
        // back from a match without an ad to serve: nothing shows
        startMatch();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(menu, current());
        assertNull(menu.interstitialAd);

        InterstitialAd.setTestFill(true);
        startMatch();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(menu, current());
        assertTrue(menu.adShowing);
        assertTrue(menu.interstitialAd.isShown());
    }
}
