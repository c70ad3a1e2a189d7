package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.render.GlRecorder;

/**
 * Wi-Fi Direct turned on and off on the device reaches the menu's Wi-Fi panel from the app's start.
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
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isInviteShown);
        assertEquals(activity.getString(R.string.network_wifienabled), menu.networkSearchLabelText);

        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isInviteShown);
        assertEquals(activity.getString(R.string.network_wifidisabled), menu.beginText);
    }
}
