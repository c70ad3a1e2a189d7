// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadataChange and its Builder (Google
// Play Games services, not served by any registry): the metadata a commit writes.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * The Builder collects a description, played time and cover image for a commit; fromMetadata
 * copies all three, and unset values stay null or -1.
 */
public final class SnapshotMetadataChange {

    final String description;
    final long playedTimeMillis;
    final Bitmap coverImage;

    SnapshotMetadataChange(String description, long playedTimeMillis, Bitmap coverImage) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
        this.coverImage = coverImage;
    }

    public static final class Builder {

        private String description = null;
        private long playedTimeMillis = -1;
        private Bitmap coverImage = null;

        public Builder fromMetadata(SnapshotMetadata metadata) {
            description = metadata.description;
            playedTimeMillis = metadata.playedTime;
            coverImage = metadata.coverImage;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, playedTimeMillis, coverImage);
        }
    }
}
