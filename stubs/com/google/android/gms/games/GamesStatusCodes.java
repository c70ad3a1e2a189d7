// Stand-in for com.google.android.gms.games.GamesStatusCodes (Google Play Games services, not
// served by any registry): the status codes that the in-memory Games service of stubs/ answers.
package com.google.android.gms.games;

public final class GamesStatusCodes {

    public static final int STATUS_OK = 0;
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
    public static final int STATUS_SNAPSHOT_CONFLICT_MISSING = 4006;

    private GamesStatusCodes() {
    }
}
