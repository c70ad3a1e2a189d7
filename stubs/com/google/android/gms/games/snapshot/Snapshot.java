// Stand-in for com.google.android.gms.games.snapshot.Snapshot (Google Play Games services, not
// served by any registry): one opened saved game, with the version of the stored one it was opened
// from.
package com.google.android.gms.games.snapshot;

public final class Snapshot {

    final int baseVersion;
    private final SnapshotContents contents;
    private final SnapshotMetadata metadata;

    Snapshot(int baseVersion, byte[] data, SnapshotMetadata metadata) {
        this.baseVersion = baseVersion;
        this.contents = new SnapshotContents(data);
        this.metadata = metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
