/*
 * Drives the whole app through AppRun: start builds the Activity at a fixed size, and taps and
 * touches go to the menu's buttons and the game view. The asserts read the menu, the game screen
 * and the local Games, GameHelper and InterstitialAd classes. setUp resets those classes and makes
 * AsyncTask work run at once, so each test begins with no ad fill and no forced failure, and sees
 * background results before its next line. Several tests stop the Activity and call start again to
 * check what a new launch keeps in shared preferences and in Games.
 */
package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.GameHelper;

import app.achievements.AchievementBase;
import app.cards.AppData;
import zenvadex.CloudSaveTest;

/**
 * Play Games, the cloud save and interstitials, played from the app's start: the Activity, touches
 * on its GL view, and the stand-ins of stubs/ as the local Play services.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {

    private AppRun app;
    private AssoPigliatutto activity;
    private GameMenuScreen menu;

    @Before
    public void setUp() {
        // Games.reset runs first so achievements, scores or saves from another test don't carry
        // over.
        Games.reset();
        InterstitialAd.setTestFill(false);
        GameHelper.setTestFail(false);
        // Runnable::run makes every AsyncTask execute on the calling thread as soon as it is
        // submitted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start() {
        app = AppRun.start(720, 1280);
        activity = app.activity;
        menu = app.menu();
    }

    /** The multiplayer button asks for the notification permission first: the player grants it. */
    private void openMultiplayerPanel() {
        app.tap(menu.mainButtons.get(3));
        // Robolectric records the permission request without answering it, so the grant and the
        // callback are made by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        app.settle();
        assertEquals(1, menu.currentState);
    }

    /** From the new-game panel into a match against the computer. */
    private GameScreen startMatch() {
        app.tap(menu.mainButtons.get(1));
        app.tap(menu.newGameButtons.get(2));
        // Waits up to 200 frames for the game screen to replace the menu; if it never does, the
        // cast below fails the test.
        for (int i = 0; i < 200 && app.current() == menu; i++)
            app.frames(1);
        return (GameScreen) app.current();
    }

    /** A match played by touches to its end and a touch back to the menu; true when the player won. */
    private boolean playMatch() {
        GameScreen game = startMatch();
        app.playToEnd(game);
        // This touch leaves the finished match, and the loop then waits up to 200 frames for
        // another screen to come back.
        app.touch(45.0f, 80.0f);
        for (int i = 0; i < 200 && app.current() == game; i++)
            app.frames(1);
        app.settle();
        // A win means the player's total beats the opponent's; a tie counts as no win.
        return game.players[0].total > game.players[1].total;
    }

    private static void signInAtStart(boolean on) {
        // Written before start so the menu can read it at launch; commit stores it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("gpautolog", 0).edit()
                .putBoolean("startlogin", on).commit();
    }

    @Test
    public void playGamesPanelSignsInAndOut() {
        signInAtStart(false);
        start();
        assertFalse(menu.gameHelper.isSignedIn());
        openMultiplayerPanel();

        // With startlogin false the start left the player signed out; this tap signs in.
        app.tap(menu.multiButtons.get(0));
        assertTrue(menu.gameHelper.isSignedIn());
        // signed in: the menu opened the cloud save, and the same button opens the Play Games panel
        assertTrue(menu.snapshotManager.isOpen());
        app.tap(menu.multiButtons.get(0));
        assertEquals(10, menu.currentState);

        // This tap signs out and returns to state 1. It also writes startlogin as false, which the
        // assert can tell apart from its default of true.
        app.tap(menu.gpButtons.get(4));
        assertFalse(menu.gameHelper.isSignedIn());
        assertEquals(1, menu.currentState);
        assertFalse(activity.getSharedPreferences("gpautolog", 0).getBoolean("startlogin", true));
    }

    @Test
    public void signInFromThePanelIsKeptForTheNextStart() {
        signInAtStart(false);
        start();
        openMultiplayerPanel();
        app.tap(menu.multiButtons.get(0));
        assertTrue(menu.gameHelper.isSignedIn());

        // The whole Activity is torn down. The new one must be signed in although startlogin was
        // false at the first start.
        app.controller.pause().stop().destroy();
        start();
        assertTrue(menu.gameHelper.isSignedIn());
    }

    @Test
    public void failedSignInLeavesThePanelAnswering() {
        signInAtStart(false);
        start();
        openMultiplayerPanel();
        // Failure is switched on only after the panel is open, so only the sign-in tap fails.
        GameHelper.setTestFail(true);
        app.tap(menu.multiButtons.get(0));
        assertFalse(menu.gameHelper.isSignedIn());
        // the panel's back button still takes the player to the main menu
        app.tap(menu.multiButtons.get(8));
        assertEquals(0, menu.currentState);
    }

    @Test
    public void achievementsEarnedInAMatchReachTheServiceAndTheirScreenOpens() {
        AppData.init();
        AchievementBase rules = AppData.getInstance().getItem(2);
        AchievementBase wins10 = AppData.getInstance().getItem(9);
        // Both achievements are defined on Games before start: standard for item 2, incremental in
        // 10 steps for item 9. The asserts below read them by index in that order.
        Games.Achievements.define(rules.externalId, Achievement.TYPE_STANDARD, 0);
        Games.Achievements.define(wins10.externalId, Achievement.TYPE_INCREMENTAL, 10);
        start();
        // the napola and re bello rules on against the easiest computer, then matches until one is won
        app.tap(menu.mainButtons.get(1));
        app.tap(menu.newGameButtons.get(13));
        app.tap(menu.newGameButtons.get(15));
        app.tap(menu.newGameButtons.get(7));
        app.tap(menu.newGameButtons.get(4));
        int matches = 0;
        // Matches are played until one is won, capped at 20 so a losing run fails instead of
        // looping.
        while (!playMatch()) {
            assertTrue(++matches < 20);
        }

        AchievementBuffer onService = Games.Achievements.load(menu.gameHelper.getApiClient(), true)
                .await().getAchievements();
        assertEquals(Achievement.STATE_UNLOCKED, onService.get(0).getState());
        // One won match counts as one step of the ten.
        assertEquals(1, onService.get(1).getCurrentSteps());

        openMultiplayerPanel();
        app.tap(menu.multiButtons.get(0));
        app.tap(menu.gpButtons.get(2));
        // The achievements screen is the next Activity started for a result after the panel taps.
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
        // start submits at launch; bestScore is null if nothing was submitted, so it is checked
        // before it is unboxed.
        Long submitted = Games.Leaderboards.bestScore(menu.playerStats.onlineId);
        assertNotNull(submitted);
        // The submitted score adds achiScore to the 40 online points.
        assertEquals(40 + menu.playerStats.achiScore, (long) submitted);
    }

    @Test
    public void cloudSaveRestoredOnANewStartWithAConflictResolved() throws Exception {
        // two other devices saved easy points from the same version: the cloud save is in conflict
        GameHelper device = new GameHelper();
        device.beginSignIn();
        // Both snapshots are opened before either commit, so the second commit conflicts with the
        // first.
        Snapshot fromA = Games.Snapshots.open(device.getApiClient(), "AssoPT-0", true).await().getSnapshot();
        Snapshot fromB = Games.Snapshots.open(device.getApiClient(), "AssoPT-0", true).await().getSnapshot();
        CloudSaveTest.commit(device.getApiClient(), fromA, CloudSaveTest.save("easy_devA", 10, null));
        CloudSaveTest.commit(device.getApiClient(), fromB, CloudSaveTest.save("easy_devB", 7, null));

        start();
        // Resolving the conflict at start adds both devices' points: 10 + 7 = 17 easy points at
        // pointsPerLevel index 1.
        assertEquals(17, menu.playerStats.pointsPerLevel[1]);
        Snapshots.OpenSnapshotResult cloud = Games.Snapshots.open(device.getApiClient(), "AssoPT-0", false).await();
        // Status 0 and no conflicting snapshot show that one resolved save is left.
        assertEquals(0, cloud.getStatus().getStatusCode());
        assertNull(cloud.getConflictingSnapshot());

        // a new start with nothing kept on the device restores the points from the cloud
        app.controller.pause().stop().destroy();
        // Clearing these four stores leaves no points kept on the device, so 17 can only come from
        // the cloud save.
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
        // The back key leaves the match for the menu; with no ad fill, no interstitial is created.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
        assertEquals(menu, app.current());
        assertNull(menu.interstitialAd);

        // With fill on, the same return to the menu shows the loaded interstitial.
        InterstitialAd.setTestFill(true);
        startMatch();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
        assertEquals(menu, app.current());
        assertTrue(menu.adShowing);
        assertTrue(menu.interstitialAd.isShown());
    }
}
