package zenvadex;

import app.cards.EntityList;
import app.cards.PlayerStats;

import app.config.CyririxEngine;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.GameHelper;

import java.io.IOException;

import net.garvilia.game.assopigliatutto.R;

/**
 * Keeps three copies of save data: localData from the game models, baseData from the "loccloud"
 * preferences cache, and mergedData, which combines them per key by taking the higher value. The
 * game models, the cache and uploads are all fed from mergedData.
 */
public class SnapshotSaveManager {

    /**
     * Status code that counts as success when opening a snapshot.
     */
    public static final int SNAPSHOT_OK = 0;

    public GameHelper gameHelper;
    public CyririxEngine host = null;

    /** true once the opened snapshot has been processed */
    public boolean downloaded = false;
    /** true if start() was called (initial loading phase completed) */
    public boolean started = false;
    /** true if a snapshot open result is ready to be applied. */
    public boolean resultReady = false;

    /**
     * This is the data loaded from the game models.
     */
    public SaveData localData = null;

    /**
     * This is the data loaded from the local cache.
     */
    public SaveData baseData = null;

    /**
     * That's the data that is the result of merging the other data sets. It is
     * applied to the game models and is the source for local cache writes and
     * cloud uploads.
     */
    public SaveData mergedData = null;

    /**
     * The migration status, as stored in the "sgmigration" preferences.
     */
    public boolean migrated;

    public SnapshotSaveManager(GameHelper gameHelper, CyririxEngine host) {
        this.host = host;
        this.gameHelper = gameHelper;
        localData = new SaveData();
        baseData = new SaveData();
        mergedData = new SaveData();
    }

    /**
     * A conflict result carries both snapshots, so the conflict is tested first. resultReady is
     * raised in every case, so merge still runs once.
     */
    public ResultCallback<Snapshots.OpenSnapshotResult> _openCallback = new ResultCallback<Snapshots.OpenSnapshotResult>() {
        @Override
        public void onResult(Snapshots.OpenSnapshotResult openSnapshotResult) {
            Snapshot conflicting = openSnapshotResult.getConflictingSnapshot();

            if (conflicting == null) {
                handleOpenedSnapshot(openSnapshotResult);
            } else if (conflicting != null) {
                resolveConflict(openSnapshotResult);
            }
            resultReady = true;
        }
    };

    /**
     * Order matters: the models are read into localData before the cache fills baseData, so the
     * first mergedData keeps, per key, the higher of game state and cached state. With an empty
     * cache it is a plain copy of localData.
     */
    public void start(PlayerStats levelInfo, EntityList items) {
        started = true;
        // load the current state of the game and the local cache data into memory
        localData.loadFromStats(levelInfo);
        localData.loadFromEntities(items);
        loadLocalCache();
        mergedData = localData.merge(baseData);
    }

    public void open() {
        checkMigration();
        // The false argument opens without creating a snapshot when none exists; the result
        // arrives on _openCallback.
        Games.Snapshots.open(gameHelper.getApiClient(), snapshotName(0), false).setResultCallback(
                _openCallback);
    }

    public boolean isMigrated() {
        return migrated;
    }

    public boolean isOpen() {
        return downloaded;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isLoaded() {
        return resultReady;
    }

    /**
     * Reloads the local data from the game models and replaces the merged data with a copy of it.
     */
    public void prepare(PlayerStats levelInfo, EntityList records) {
        localData.loadFromStats(levelInfo);
        localData.loadFromEntities(records);

        // mergedData becomes exactly the model state, so values held only in baseData or the cloud
        // are dropped until the next merge.
        mergedData = localData.clone();

    }

    public void onReady() {
    }

    public void checkMigration() {
        // hasZenvaDex waits on await(), so this call blocks its thread until the snapshot open
        // completes.
        if (hasZenvaDex()) {
            setMigrated(true);
        }
        // migration state from the preferences
        if (host != null) {
            // The preference read here replaces whatever setMigrated just set; a device that never
            // wrote the key counts as migrated.
            SharedPreferences mpf = host.getSharedPreferences("sgmigration");
            if (mpf != null) {
                this.migrated = mpf.getBoolean("migrated", true); // true for already migrated sd
            }
        }
    }

    public final String snapshotName(int devId) {
        // Every caller passes 0, so the only slot in use is "AssoPT-0".
        return "AssoPT-" + String.valueOf(devId);
    }

    /**
     * commit() writes synchronously; without a host neither the preference nor the field changes.
     */
    public void setMigrated(boolean bv) {
        if (host != null) {
            SharedPreferences mpf = host.getSharedPreferences("sgmigration");
            if (mpf != null) {
                SharedPreferences.Editor ed = mpf.edit();
                ed.putBoolean("migrated", bv);
                ed.commit();
            }
            this.migrated = bv;
        }
    }

    public final boolean hasZenvaDex() {
        // check if the player has a save.
        return Games.Snapshots.open(gameHelper.getApiClient(), snapshotName(0), false)
                .await().getStatus().getStatusCode() == SNAPSHOT_OK;
    }

    /**
     * Handles an opened snapshot: on success its data is merged into the merged data,
     * which then also replaces the local and the base data.
     *
     * @param openSnapshotResult the result of opening the snapshot
     */
    public final void handleOpenedSnapshot(Snapshots.OpenSnapshotResult openSnapshotResult) {
        int status = openSnapshotResult.getStatus().getStatusCode();
        // Any status other than the three handled here leaves downloaded false and the data
        // untouched.
        switch (status) {
            case SNAPSHOT_OK:

                SaveData cloudData = new SaveData();
                try {
                    // A read failure leaves the snapshot not downloaded, so nothing is uploaded over
                    // it; malformed data leaves cloudData empty, and mergedData replaces it.
                    cloudData.parseBytes(openSnapshotResult.getSnapshot().getSnapshotContents()
                            .readFully());
                } catch (IOException ex) {
                    ex.printStackTrace();
                    break;
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }

                // consolidate the merged data (convenience)
                mergedData = mergedData.merge(cloudData);

                // Separate copies keep later edits of one set from showing up in the others.
                this.localData = mergedData.clone();
                this.baseData = mergedData.clone();
                downloaded = true;
                break;
            case GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND:
                // no snapshot stored yet: keep the current merged data
                localData = mergedData.clone();
                baseData = mergedData.clone();
                downloaded = true;
                break;
            case 2:
                // the client must reconnect
                gameHelper.reconnect();
                break;
        }
    }

    public void merge(PlayerStats levelInfo, EntityList records) {
        if (resultReady) {

            // The models and the local cache are updated before the upload, and the flag is
            // cleared only afterwards, so each open result is applied once.
            restore(levelInfo, records);

            if (gameHelper.isSignedIn()) {
                sync();
            }
            resultReady = false;
        }
    }

    public void restore(PlayerStats levelInfo, EntityList records) {
        applyToModels(levelInfo, records);
        saveLocalCache();
    }

    public void applyToModels(PlayerStats levelInfo, EntityList records) {
        // Achievements are restored before the stats are loaded, both from mergedData.
        records.restoreAll(mergedData);
        levelInfo.loadFromScores(mergedData);
    }

    public void sync() {
        // Before the cloud save is read, an upload would overwrite its progress.
        if (!downloaded) {
            return;
        }
        final String mName = snapshotName(0);
        // The cover image is decoded on the calling thread, before the task starts.
        final Bitmap img = BitmapFactory.decodeResource(host.getContext().getResources(),
                R.drawable.ic_launcher);

        // saving the snapshot ...
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Boolean doInBackground(Void... objects) {
                try {
                    // mergedData is serialized when the background task runs, not when
                    // uploadSnapshot is called, so changes made in between are included.
                    byte[] _data = mergedData.toBytes();
                    // Open the snapshot, creating if necessary
                    Snapshots.OpenSnapshotResult open = Games.Snapshots.open(gameHelper.getApiClient(),
                            mName, true).await();

                    if (!open.getStatus().isSuccess()) {
                        return false;
                    }

                    // Write the new data to the snapshot
                    Snapshot snapshot = open.getSnapshot();
                    snapshot.getSnapshotContents().writeBytes(_data);

                    // Create the change operation
                    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange
                            .Builder()
                            .fromMetadata(snapshot.getMetadata())
                            .setCoverImage(img)
                            .setDescription("Saved game S#0")
                            .setPlayedTimeMillis(60 * 60 * 1000)
                            .build();

                    // The change built above always reports a played time of 3,600,000 ms (60 * 60
                    // * 1000, one hour) and a fixed description, whatever was actually played.
                    Snapshots.CommitSnapshotResult commitSnapshotResult = Games.Snapshots.commitAndClose(gameHelper.getApiClient(), snapshot, metadataChange).await();

                    if (!commitSnapshotResult.getStatus().isSuccess()) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
                // Reached only after a successful commit; every failure path above returns false
                // without touching the migration flag.
                setMigrated(true);
                return true;
            }

            @Override
            public void onPostExecute(Boolean bSaved) {
            }
        };

        task.execute();
    }

    public void loadLocalCache() {
        if (host != null) {
            SharedPreferences cachePrefs = host.getSharedPreferences("loccloud");
            // An empty string means nothing was cached, and baseData is then left as it was.
            // parseJson throws RuntimeException on a wrong version or malformed JSON, and that
            // propagates to the caller.
            String sy = cachePrefs.getString("cdata", "");
            // replace the current base data with the last recorded.
            if (!sy.isEmpty()) {
                baseData.clearAll();
                baseData.parseJson(sy);
            }
        }
    }

    public final void resolveConflict(Snapshots.OpenSnapshotResult openSnapshotResult) {
        // Every exception is swallowed; fields already replaced before a failure keep their new
        // values.
        try {
            // Both cloud versions are combined key by key to their maximum, then merged with the
            // in-memory state, so no higher value from either side or from this device is lost.
            byte[] cfData = openSnapshotResult.getConflictingSnapshot().getSnapshotContents()
                    .readFully();
            byte[] snData = openSnapshotResult.getSnapshot().getSnapshotContents().readFully();
            Snapshot resolvedSnapshot = openSnapshotResult.getConflictingSnapshot();

            SaveData snapData = new SaveData();
            snapData.parseBytes(snData);
            SaveData conflictData = new SaveData();
            conflictData.parseBytes(cfData);

            // Resolve between conflicts by keeping the highest values.
            SaveData winner = snapData.merge(conflictData);

            // merge this resolved state with our current state.
            localData = mergedData.merge(winner);
            // now we just replace the mergedData and the baseData with copies of the merge result.
            mergedData = localData.clone();

            baseData = localData.clone();

            // Resolve the conflict
            byte[] mergeData = mergedData.toBytes();
            // The conflicting snapshot is overwritten with the merged bytes and submitted as the
            // resolution.
            resolvedSnapshot.getSnapshotContents().writeBytes(mergeData);

            Games.Snapshots
                    .resolveConflict(gameHelper.getApiClient(),
                            openSnapshotResult.getConflictId(), resolvedSnapshot)
                    .await();
            downloaded = true;

        } catch (Exception e) {
        }
    }

    public void saveLocalCache() {
        if (host != null) {
            SharedPreferences cachePrefs = host.getSharedPreferences("loccloud");
            SharedPreferences.Editor ced = cachePrefs.edit();
            // toString writes the same versioned JSON that loadLocalCache reads back through
            // parseJson.
            ced.putString("cdata", mergedData.toString());
            ced.commit();
        }
    }

}
