// Stand-in for the Play Games sample helper (BaseGameUtils' GameHelper, not served by any
// registry). It holds the GoogleApiClient of the Play Games stand-ins: beginSignIn signs in the
// local player at once (no account picker, no network) and tells the listener given to setup (a
// failure only when a test asks), signOut signs out.
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

    /** Told when a sign-in has succeeded, or has failed (or the player cancelled it). */
    public interface GameHelperListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    /** Every sign-in fails while a test asks for it. */
    private static boolean testFail = false;

    public static void setTestFail(boolean fail) {
        testFail = fail;
    }

    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener = null;

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    /**
     * A client exists before setup here. The real helper creates it in setup and throws
     * IllegalStateException if it is asked for earlier.
     */
    public GoogleApiClient getApiClient() {
        return client;
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public void beginSignIn() {
        if (testFail) {
            if (listener != null) {
                listener.onSignInFailed();
            }
            return;
        }
        client.connect();
        if (listener != null) {
            listener.onSignInSucceeded();
        }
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
