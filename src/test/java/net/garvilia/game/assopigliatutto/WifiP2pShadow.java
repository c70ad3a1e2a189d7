/*
 * Replaces WifiP2pManager's peer search methods with ones that only set a flag, so tests can start
 * and stop discovery without a channel and read searching to see which call came last.
 */
package net.garvilia.game.assopigliatutto;

import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Robolectric's Wi-Fi P2P shadow with the peer search, which it leaves to the platform's code (that
 * needs the system's channel and fails without it): here the search starts and stops with no radio
 * (searching tells whether it runs), and the tests send the peer lists. Registered for every test
 * in robolectric.properties.
 */
@Implements(WifiP2pManager.class)
public class WifiP2pShadow extends ShadowWifiP2pManager {

    /**
     * True after discoverPeers and false after stopPeerDiscovery; the listeners passed in are
     * never called.
     */
    boolean searching;

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        searching = true;
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        searching = false;
    }
}
