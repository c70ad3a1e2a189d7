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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.config.CyririxRenderer;
import app.render.GlRecorder;
import net.garvilia.cyririx.core.TCBaseGLSurfaceView;

/**
 * Wi-Fi Direct turned on and off on the device reaches the menu's Wi-Fi panel from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlRecorder.class, GlRecorder.Gles30.class })
public class WifiDirectStateTest {

    @Test
    public void wifiDirectOnAndOffShowInTheWifiPanel() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        AssoPigliatutto activity = Robolectric.buildActivity(AssoPigliatutto.class).setup().get();
        CyririxRenderer renderer = ((TCBaseGLSurfaceView) activity.glView).getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        for (int i = 0; i < 3; i++)
            renderer.onDrawFrame(null);
        GameMenuScreen menu = (GameMenuScreen) activity.engine.getScreenManager().getCurrentScreen();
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
