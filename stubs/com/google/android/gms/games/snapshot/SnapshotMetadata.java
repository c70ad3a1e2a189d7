// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadata (Google Play Games services,
// not served by any registry): what a saved game says about itself, as its last commit set it.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public final class SnapshotMetadata {

    final String uniqueName;
    String description = "";
    long playedTime = 0;
    Bitmap coverImage = null;

    SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }
}
