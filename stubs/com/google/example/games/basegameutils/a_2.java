// Stand-in for the Play Games sample helper (BaseGameUtils' GameHelper, here under its scrambled
// name a_2; not served by any registry), with readable names. It holds the GoogleApiClient of the
// Play Games stand-ins: beginSignIn signs in the local player at once (no account picker, no
// network), signOut signs out.
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class a_2 {

    private final GoogleApiClient client = new GoogleApiClient();

    public GoogleApiClient getApiClient() {
        return client;
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public void beginSignIn() {
        client.connect();
    }

    public void signOut() {
        client.disconnect();
    }

    /** Drops the connection and makes it again, as after a Games call asked to reconnect. */
    public void reconnect() {
        client.disconnect();
        client.connect();
    }
}
