/*
 * Drives Wi-Fi Direct through the system WifiP2pManager. start registers one receiver that keeps
 * the peer list, reports Wi-Fi Direct on or off, and calls requestConnection on connection
 * changes. requestConnection asks the manager for group and connection info, then updates
 * connected, role, ownerAddress and peerName and tells the current screen when the link comes up
 * or goes down. Indexes passed to getName, getAddress and connect refer to the latest delivered
 * peer list. Without a Wi-Fi Direct service, manager stays null, and start, stop, setActive and
 * startDiscovery return early.
 */
package bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.ArrayList;

import app.cards.InterstitialScreen;
import app.config.CyririxEngine;

/**
 * Wi-Fi Direct: finds peers, joins one and tells who owns the group. The group owner (role 1)
 * hosts the socket game, the other side (role 2) connects to the owner's address.
 */
public class PeerController extends Module {

    public WifiP2pManager manager = null;
    public WifiP2pManager.Channel channel = null;
    public BroadcastReceiver receiver = null;

    /**
     * Replaced whole on each peers-changed broadcast, never edited in place, so an index is only
     * meaningful against the current list.
     */
    public ArrayList<WifiP2pDevice> peers = new ArrayList<>();
    public boolean connected = false;
    /**
     * 0 when not connected, 1 as group owner, 2 as client; set in requestConnection and reset by
     * setActive(false).
     */
    public int role = 0;
    public String ownerAddress = null;
    public String peerName = null;
    /**
     * Set by startDiscovery and cleared by stop; NetworkModule reads it at pause to resume the
     * search later.
     */
    public boolean discovering = false;

    public PeerController(CyririxEngine engine) {
        super(engine);
        Context context = engine.getContext();
        manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (manager != null) {
            // The channel's callbacks run on the main looper, and no channel listener is passed.
            channel = manager.initialize(context, context.getMainLooper(), null);
        }
    }

    @Override
    public boolean isSupported() {
        return manager != null;
    }

    /**
     * Listens for the peer list, the connection state and Wi-Fi Direct on/off while the engine
     * runs.
     */
    public void start() {
        // Returns early while already listening, so startDiscovery can call start every time.
        if (manager == null || receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
                    WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                    // A missing list yields an empty one rather than keeping the old peers.
                    peers = list == null ? new ArrayList<>() : new ArrayList<>(list.getDeviceList());
                    InterstitialScreen screen = currentScreen(engine);
                    if (screen != null) screen.onWifiPeersChanged();
                } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    // Wi-Fi Direct turned on (onWifiDirectEnabled) or off (onWifiDirectDisabled).
                    InterstitialScreen screen = currentScreen(engine);
                    if (screen == null) return;
                    int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, 0);
                    if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) screen.onWifiDirectEnabled();
                    else if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) screen.onWifiDirectDisabled();
                } else {
                    // Given the filter below, only the connection-changed action reaches this
                    // branch.
                    requestConnection();
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        engine.getContext().registerReceiver(receiver, filter);
    }

    /**
     * The screen hears a link coming up (onWifiConnected) and going down (onWifiDisconnected).
     */
    public void requestConnection() {
        // The two answers come back through separate callbacks, so peerName and the connection
        // fields are each updated when their own answer arrives.
        manager.requestGroupInfo(channel, group -> {
            if (group == null) {
                peerName = null;
            } else if (!group.isGroupOwner()) {
                peerName = group.getOwner().deviceName;
            } else if (!group.getClientList().isEmpty()) {
                peerName = group.getClientList().iterator().next().deviceName;
            }
        });
        manager.requestConnectionInfo(channel, info -> {
            // The previous value makes onWifiDisconnected fire only on a change from connected to
            // not connected, while onWifiConnected fires on every answer that finds a formed
            // group.
            boolean wasConnected = connected;
            connected = info != null && info.groupFormed;
            // Example: a formed group owned by this device gives role 1 and this device's own
            // address; on a client, role 2 and the owner's address to connect to.
            role = !connected ? 0 : (info.isGroupOwner ? 1 : 2);
            ownerAddress = connected && info.groupOwnerAddress != null ? info.groupOwnerAddress.getHostAddress() : null;
            InterstitialScreen screen = currentScreen(engine);
            if (screen == null) return;
            if (connected) screen.onWifiConnected();
            else if (wasConnected) screen.onWifiDisconnected();
        });
    }

    /**
     * Stops the peer search and stops listening; a group already joined stays up.
     */
    public void stop() {
        if (manager == null) return;
        // The stop request is sent without a listener, so its outcome is not checked.
        manager.stopPeerDiscovery(channel, null);
        discovering = false;
        if (receiver != null) {
            engine.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Leaving the group (false) ends the Wi-Fi Direct link with the peer.
     */
    public void setActive(boolean active) {
        if (!active && manager != null) {
            // Local state is cleared at once rather than on removeGroup's result. Since connected
            // is already false, a later connection answer will not raise onWifiDisconnected.
            manager.removeGroup(channel, null);
            connected = false;
            role = 0;
            ownerAddress = null;
            peerName = null;
        }
    }

    public void shutdown() {
        // Stopping first unregisters the receiver, so the group removal that follows triggers no
        // screen events.
        stop();
        setActive(false);
    }

    public boolean startDiscovery(ServerInfo search) {
        if (manager == null) return false;
        // Ensures the receiver is registered so that the peers discovery finds are received; the
        // search argument is never read.
        start();
        // Found peers arrive later as peers-changed broadcasts, not as a result of this call.
        manager.discoverPeers(channel, null);
        discovering = true;
        return true;
    }

    public int getDeviceCount() {
        return peers.size();
    }

    public String getName(int index) {
        return peers.get(index).deviceName;
    }

    public String getAddress(int index) {
        return peers.get(index).deviceAddress;
    }

    public void connect(int index) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = getAddress(index);
        // peerName is set before the group forms; requestConnection later overwrites it from the
        // group info.
        peerName = getName(index);
        manager.connect(channel, config, null);
    }

    public boolean hasPeerName() {
        return peerName != null;
    }

    public String getPeerName() {
        return peerName;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getRole() {
        return role;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }
}
