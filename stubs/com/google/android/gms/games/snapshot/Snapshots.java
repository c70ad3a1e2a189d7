// Stand-in for com.google.android.gms.games.snapshot.Snapshots (Google Play Games services, not
// served by any registry), reached as Games.Snapshots: the local player's saved games, kept in
// memory. A commit of a snapshot opened from an older version than the stored one (another device
// committed in between) does not overwrite it: the stored game is then in conflict, the next open
// answers STATUS_SNAPSHOT_CONFLICT with both versions, and resolveConflict stores the resolution.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Snapshots {

    public static final class OpenSnapshotResult implements Result {

        private final Status status;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final String conflictId;

        OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot,
                String conflictId) {
            this.status = new Status(statusCode);
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
            this.conflictId = conflictId;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }
    }

    public static final class CommitSnapshotResult implements Result {

        private final Status status;

        CommitSnapshotResult(int statusCode) {
            this.status = new Status(statusCode);
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    private static final class Saved {
        byte[] data = new byte[0];
        int version = 0;
        final SnapshotMetadata metadata;
        byte[] conflictingData = null;
        String conflictId = null;

        Saved(String name) {
            metadata = new SnapshotMetadata(name);
        }
    }

    private final Map<String, Saved> saved = new HashMap<String, Saved>();
    private int conflictCount = 0;

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName,
            boolean createIfNotFound) {
        requireConnected(client);
        Saved s = saved.get(fileName);
        if (s == null) {
            if (!createIfNotFound) {
                return answer(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null);
            }
            s = new Saved(fileName);
            saved.put(fileName, s);
        }
        Snapshot snapshot = new Snapshot(s.version, s.data, s.metadata);
        if (s.conflictId != null) {
            return answer(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot,
                    new Snapshot(s.version, s.conflictingData, s.metadata), s.conflictId);
        }
        return answer(GamesStatusCodes.STATUS_OK, snapshot, null, null);
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client,
            Snapshot snapshot, SnapshotMetadataChange change) {
        requireConnected(client);
        Saved s = saved.get(snapshot.getMetadata().uniqueName);
        snapshot.getSnapshotContents().closed = true;
        if (snapshot.baseVersion == s.version) {
            s.data = snapshot.getSnapshotContents().bytes();
            s.version++;
            if (change.description != null) {
                s.metadata.description = change.description;
            }
            if (change.playedTimeMillis >= 0) {
                s.metadata.playedTime = change.playedTimeMillis;
            }
            // Set even when the change carries no image, so a commit that neither calls
            // setCoverImage nor starts from fromMetadata clears the cover. In the real service a
            // field left unset keeps its current value.
            s.metadata.coverImage = change.coverImage;
        } else {
            s.conflictingData = snapshot.getSnapshotContents().bytes();
            s.conflictId = "conflict-" + (++conflictCount);
        }
        return new PendingResult<CommitSnapshotResult>(
                new CommitSnapshotResult(GamesStatusCodes.STATUS_OK));
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client,
            String conflictId, Snapshot snapshot) {
        requireConnected(client);
        for (Saved s : saved.values()) {
            if (conflictId != null && conflictId.equals(s.conflictId)) {
                snapshot.getSnapshotContents().closed = true;
                s.data = snapshot.getSnapshotContents().bytes();
                s.version++;
                s.conflictingData = null;
                s.conflictId = null;
                return answer(GamesStatusCodes.STATUS_OK,
                        new Snapshot(s.version, s.data, s.metadata), null, null);
            }
        }
        return answer(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT_MISSING, null, null, null);
    }

    private static PendingResult<OpenSnapshotResult> answer(int statusCode, Snapshot snapshot,
            Snapshot conflictingSnapshot, String conflictId) {
        return new PendingResult<OpenSnapshotResult>(
                new OpenSnapshotResult(statusCode, snapshot, conflictingSnapshot, conflictId));
    }

    private static void requireConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
