/*
 * Tests SnapshotSaveManager against Games.Snapshots. Each test resets Games, signs in through a
 * GameHelper and runs AsyncTasks on the calling thread, so uploads finish before the asserts. The
 * manager is started with PlayerStats and the achievement list, then opens the snapshot AssoPT-0
 * and merges; SaveData turns stats and achievements into bytes and back. Tests commit snapshots
 * directly to act as other devices. cloud() then reads what the manager wrote back, asserting the
 * stored save is no longer in conflict. Stats are keyed by level and install id, as in easy_devA.
 */
package zenvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.achievements.AchievementBase;
import app.cards.AppData;
import app.cards.EntityList;
import app.cards.PlayerStats;
import app.config.CyririxEngine;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.GameHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSaveTest {

    private CyririxEngine engine;
    private GameHelper helper;
    private GoogleApiClient client;

    @Before
    public void setUp() {
        // Games is reset before each test so snapshots committed in one test do not reach the
        // next.
        Games.reset();
        // The upload's AsyncTask runs on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        engine = new CyririxEngine(context);
        helper = new GameHelper();
        helper.beginSignIn();
        client = helper.getApiClient();
    }

    /** A save holding one stat and, when achiKey is given, that achievement unlocked. */
    public static byte[] save(String statKey, int value, String achiKey) {
        SaveData data = new SaveData();
        data.stats.put(statKey, value);
        if (achiKey != null) {
            // A value of 1 marks the achievement unlocked in the save.
            data.achievements.put(achiKey, 1);
        }
        return data.toBytes();
    }

    /** The bytes committed to the snapshot, as another device does. */
    public static void commit(GoogleApiClient client, Snapshot snapshot, byte[] bytes) {
        // The bytes are written into the snapshot, which is then committed with an empty metadata
        // change; await blocks until that finishes.
        snapshot.getSnapshotContents().writeBytes(bytes);
        Games.Snapshots.commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().build())
                .await();
    }

    private SaveData cloud() throws Exception {
        // false opens without creating, so a missing save fails the status check instead of being
        // made here.
        Snapshots.OpenSnapshotResult result = Games.Snapshots.open(client, "AssoPT-0", false).await();
        assertEquals(GamesStatusCodes.STATUS_OK, result.getStatus().getStatusCode());
        // No conflicting snapshot means the manager's write settled the conflict.
        assertNull(result.getConflictingSnapshot());
        SaveData data = new SaveData();
        data.parseBytes(result.getSnapshot().getSnapshotContents().readFully());
        return data;
    }

    /** Opens the cloud save through the manager and applies it, as the menu does. */
    private void openAndMerge(SnapshotSaveManager manager, PlayerStats stats, EntityList list) {
        manager.start(stats, list);
        manager.open();
        assertTrue(manager.isLoaded());
        manager.merge(stats, list);
    }

    @Test
    public void conflictIsResolvedSavedAndRestoredOnANewStart() throws Exception {
        AppData.init();
        EntityList achievements = AppData.getInstance();
        AchievementBase first = achievements.getItem(0);
        // Achievement keys are acdone_ followed by the achievement's id.
        String firstKey = "acdone_" + first.achievementId;

        // Two other devices committed from the same version: the cloud save is in conflict.
        Snapshot fromA = Games.Snapshots.open(client, "AssoPT-0", true).await().getSnapshot();
        // Both opens come before either commit, so both commits build on the same version and the
        // second leaves a conflict.
        Snapshot fromB = Games.Snapshots.open(client, "AssoPT-0", true).await().getSnapshot();
        commit(client, fromA, save("easy_devA", 10, null));
        commit(client, fromB, save("easy_devB", 7, firstKey));

        PlayerStats stats = new PlayerStats();
        PlayerStats.installId = "devC";
        // Index 1 is the easy level, stored under easy_ keys; devicePointsPerLevel holds this
        // install's own share.
        stats.pointsPerLevel[1] = 3;
        stats.devicePointsPerLevel[1] = 3;
        openAndMerge(new SnapshotSaveManager(helper, engine), stats, achievements);

        // Easy points are the sum over the installs of both cloud versions and this one.
        assertEquals(20, stats.pointsPerLevel[1]);
        // The 20 above is 10 from devA, 7 from devB and this install's 3; the 3 already in
        // pointsPerLevel is replaced, not added, or it would be 23. The achievement counts as
        // unlocked because devB's save marks it, even though devA's does not.
        assertTrue(first.unlocked);
        SaveData stored = cloud();
        assertEquals(Integer.valueOf(10), stored.stats.get("easy_devA"));
        assertEquals(Integer.valueOf(7), stored.stats.get("easy_devB"));
        assertEquals(Integer.valueOf(3), stored.stats.get("easy_devC"));
        assertEquals(Integer.valueOf(1), stored.achievements.get(firstKey));

        // A new start on another install, with nothing kept locally, restores it from the cloud.
        engine.getSharedPreferences("loccloud").edit().clear().commit();
        AppData.init();
        EntityList freshAchievements = AppData.getInstance();
        PlayerStats fresh = new PlayerStats();
        // devD has no entry of its own yet, so its 20 easy points can only come from the devA,
        // devB and devC entries stored in the cloud.
        PlayerStats.installId = "devD";
        openAndMerge(new SnapshotSaveManager(helper, engine), fresh, freshAchievements);
        assertEquals(20, fresh.pointsPerLevel[1]);
        assertTrue(freshAchievements.getItem(0).unlocked);
    }

    @Test
    public void malformedCloudSaveIsReplacedByTheLocalData() throws Exception {
        // Bytes that do not parse as a save.
        commit(client, Games.Snapshots.open(client, "AssoPT-0", true).await().getSnapshot(),
                "{not a save".getBytes());
        AppData.init();
        PlayerStats stats = new PlayerStats();
        PlayerStats.installId = "devC";
        // Index 2 is stored under med_devC, as the last assert shows.
        stats.devicePointsPerLevel[2] = 4;
        SnapshotSaveManager manager = new SnapshotSaveManager(helper, engine);

        openAndMerge(manager, stats, AppData.getInstance());

        // After the bad save is replaced the manager stays open, and the upload holds this
        // install's 4 under med_devC.
        assertTrue(manager.isOpen());
        assertEquals(Integer.valueOf(4), cloud().stats.get("med_devC"));
    }

    @Test
    public void playerWithoutASaveIsNotTakenForOneWithASave() {
        AppData.init();
        SnapshotSaveManager manager = new SnapshotSaveManager(helper, engine);
        manager.start(new PlayerStats(), AppData.getInstance());
        manager.open();

        // the check for an existing save creates none and marks nothing migrated
        assertFalse(engine.getSharedPreferences("sgmigration").contains("migrated"));
        // No cloud save exists in this test, yet opening still leaves the manager open.
        assertTrue(manager.isOpen());
    }

    @Test
    public void cloudSaveThatCannotBeReadIsNotOverwritten() throws Exception {
        commit(client, Games.Snapshots.open(client, "AssoPT-0", true).await().getSnapshot(),
                save("easy_devA", 10, null));
        // an open whose contents fail to read (they are closed once committed)
        Snapshots.OpenSnapshotResult unreadable = Games.Snapshots.open(client, "AssoPT-0", false).await();
        // The result is kept and its snapshot committed, so handing it to _openCallback later
        // gives the manager contents that fail to read.
        commit(client, unreadable.getSnapshot(), save("easy_devA", 10, null));
        AppData.init();
        PlayerStats stats = new PlayerStats();
        PlayerStats.installId = "devC";
        stats.devicePointsPerLevel[1] = 3;
        SnapshotSaveManager manager = new SnapshotSaveManager(helper, engine);
        manager.start(stats, AppData.getInstance());

        // The open callback is called directly with that result instead of through open(), then
        // merge runs as the menu would.
        manager._openCallback.onResult(unreadable);
        manager.merge(stats, AppData.getInstance());

        // After the failed read the manager is not open, and the cloud still has devA's 10 rather
        // than this install's data, so nothing was uploaded over it.
        assertFalse(manager.isOpen());
        assertEquals(Integer.valueOf(10), cloud().stats.get("easy_devA"));
    }
}
