// Stand-in for com.google.android.gms.games.snapshot.SnapshotContents (Google Play Games services,
// not served by any registry): the bytes of an opened saved game. Once the snapshot is committed
// or used to resolve a conflict, its contents are closed.
package com.google.android.gms.games.snapshot;

import java.io.IOException;
import java.util.Arrays;

public final class SnapshotContents {

    private byte[] data;
    boolean closed = false;

    SnapshotContents(byte[] data) {
        this.data = Arrays.copyOf(data, data.length);
    }

    public byte[] readFully() throws IOException {
        if (closed) {
            throw new IOException("Snapshot contents are closed");
        }
        return Arrays.copyOf(data, data.length);
    }

    public boolean writeBytes(byte[] content) {
        if (closed) {
            return false;
        }
        data = Arrays.copyOf(content, content.length);
        return true;
    }

    byte[] bytes() {
        return data;
    }
}
