/*
 * Sends the platform's Wi-Fi P2P broadcasts to the running Activity and checks what the menu
 * shows. Each test starts the app sized and starts the network's peer and then its Wi-Fi peer. It
 * then sends a broadcast and idles the main looper, since receivers run there and the menu fields
 * are read only after. The second test also pauses and resumes the Activity, then reads the
 * searching flag from WifiP2pShadow to see that discovery is running again. It also checks that a
 * peers-changed list lands in the menu's names.
 */
package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import app.render.GlRecorder;

/**
 * Wi-Fi Direct turned on and off on the device, and the peers found, reach the menu's Wi-Fi panel
 * from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlRecorder.class, GlRecorder.Gles30.class })
public class WifiDirectStateTest {

    @Test
    public void wifiDirectOnAndOffShowInTheWifiPanel() {
        AppRun app = AppRun.start(1080, 1920);
        AssoPigliatutto activity = app.activity;
        GameMenuScreen menu = app.menu();
        activity.engine.getNetwork().startPeer();
        activity.engine.getNetwork().getWifiPeer().start();

        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        // The broadcast is only queued; idling the main looper delivers it, so the menu fields are
        // set before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.peerSearchStarted);
        assertEquals(activity.getString(R.string.network_wifienabled), menu.wifiStatusText);

        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.peerSearchStarted);
        assertEquals(activity.getString(R.string.network_wifidisabled), menu.btStatusText);
    }

    @Test
    public void peerSearchGoesOnAfterTheAppIsLeftAndResumed() {
        AppRun app = AppRun.start(1080, 1920);
        app.activity.engine.getNetwork().startPeer();
        app.activity.engine.getNetwork().getWifiPeer().startDiscovery(null);
        // The Activity goes through pause and resume before the search state is checked.
        app.controller.pause().resume();
        // searching is set by discoverPeers and cleared by stopPeerDiscovery in WifiP2pShadow, so
        // true here means the last of those calls after the pause and resume was a start.
        WifiP2pShadow shadow = Shadow.extract(app.activity.engine.getNetwork().getWifiPeer().manager);
        assertTrue(shadow.searching);
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "Table two";
        // The list goes in the peers-changed extra; its single device's name is expected as the
        // first entry of the menu's Wi-Fi names.
        app.activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(
                WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<>(List.of(device)))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Table two", app.menu().wifiNames.get(0));
    }
}
