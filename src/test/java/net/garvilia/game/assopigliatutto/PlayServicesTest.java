package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
import app.widget.UiElement;
import net.garvilia.cyririx.core.TCBaseGLSurfaceView;
import zenvadex.SaveData;

/**
 * Play Games, the cloud save and interstitials, from the app's start: the Activity, its menu and
 * the stand-ins of stubs/ as the local Play services.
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private void start() {
        controller = Robolectric.buildActivity(AssoPigliatutto.class).create().start().resume();
        activity = controller.get();
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> null);
        renderer = ((TCBaseGLSurfaceView) activity.glView).getRenderer();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 720, 1280);
        menu = (GameMenuScreen) activity.engine.getScreenManager().getCurrentScreen();
        frames(3);
    }

    /** n frames, 100 ms apart. */
    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A point in the widget, found with its own hit test. */
    private static int[] inside(UiElement widget) {
        for (int y = -400; y < 800; y++) {
            for (int x = -400; x < 800; x++) {
                if (widget.isHit(0, x, y)) {
                    return new int[] { x, y };
                }
            }
        }
        throw new AssertionError("widget has no area");
    }

    /** Not the first launch, so the menu keeps what earlier starts stored. */
    private static void launchedBefore() {
        RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit()
                .putBoolean("firstlaunch", false).commit();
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

        int[] p = inside(menu.buttonsPregame.get(0));
        assertTrue(menu.onLobbyTap(0, 0, p[0], p[1]));
        assertTrue(menu.gameHelper.isSignedIn());
        frames(2);
        // signed in: the menu opened the cloud save, and the same button opens the Play Games panel
        assertTrue(menu.achievementTracker.isOpen());
        assertTrue(menu.onLobbyTap(0, 0, p[0], p[1]));
        frames(90);

        p = inside(menu.buttonsOptions.get(4));
        menu.handleGamePlayTouch(0, 0, p[0], p[1]);
        assertFalse(menu.gameHelper.isSignedIn());
        assertFalse(activity.getSharedPreferences("gpautolog", 0).getBoolean("startlogin", true));
    }

    @Test
    public void earnedAchievementsReachTheServiceAndTheirScreenOpens() {
        AppData.init();
        AchievementBase wins10 = AppData.getInstance().getItem(9);
        AchievementBase online = AppData.getInstance().getItem(0);
        Games.Achievements.define(wins10.externalId, Achievement.TYPE_INCREMENTAL, 10);
        Games.Achievements.define(online.externalId, Achievement.TYPE_STANDARD, 0);
        // what earlier matches stored: 3 wins, the online achievement unlocked
        RuntimeEnvironment.getApplication().getSharedPreferences("achi", 0).edit()
                .putInt("games_" + wins10.achievementId, 3).putInt("gamesD_" + wins10.achievementId, 3)
                .putBoolean("acdone_" + online.achievementId, true).commit();
        launchedBefore();
        signInAtStart(true);
        start();
        frames(3);

        AchievementBuffer onService = Games.Achievements.load(menu.gameHelper.getApiClient(), true)
                .await().getAchievements();
        assertEquals(3, onService.get(0).getCurrentSteps());
        assertEquals(Achievement.STATE_UNLOCKED, onService.get(1).getState());

        int[] p = inside(menu.buttonsPregame.get(0));
        assertTrue(menu.onLobbyTap(0, 0, p[0], p[1]));
        frames(90);
        p = inside(menu.buttonsOptions.get(2));
        assertTrue(menu.handleGamePlayTouch(0, 0, p[0], p[1]));
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.getAction());
    }

    @Test
    public void leaderboardScoresAreSubmitted() {
        // 40 online points won on this install
        RuntimeEnvironment.getApplication().getSharedPreferences("stats", 0).edit()
                .putInt("onlinepoints", 40).putInt("onlinepointsd", 40).commit();
        launchedBefore();
        signInAtStart(true);
        start();
        frames(3);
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

        signInAtStart(true);
        start();
        frames(3);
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
        frames(3);
        assertEquals(17, menu.playerStats.pointsPerLevel[1]);
    }

    @Test
    public void interstitialShownBetweenMatchesOnlyWhenOneLoads() {
        signInAtStart(false);
        start();
        // back from a match without an ad to serve: nothing shows
        menu.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(menu.interstitialAd);

        InterstitialAd.setTestFill(true);
        menu.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(menu.interstitialAd);
        assertTrue(menu.adShowing);
        assertTrue(menu.interstitialAd.isShown());
    }
}
