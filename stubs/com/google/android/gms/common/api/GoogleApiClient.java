// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services, not served
// by any registry): the connection that the Play Games calls of stubs/ ask for. It connects at once
// on this device, with no account or network behind it.
package com.google.android.gms.common.api;

public class GoogleApiClient {

    private boolean connected = false;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
