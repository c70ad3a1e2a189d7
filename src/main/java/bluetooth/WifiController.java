package bluetooth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.config.CyririxEngine;

public class WifiController extends Module {

    public WifiController(CyririxEngine engine) {
        super(engine);
        // The manager is taken from the application context so it does not keep a shorter-lived
        // Context alive.
        wifiManager = (WifiManager) engine.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager wifiManager = null;

    /**
     * Checks if the WiFi service exists on the device.
     * @return {@code false} if no WiFi service exists.
     */
    @Override
    public boolean isSupported() {
        return !(wifiManager == null);
    }

    public void start() {

    }

    public void stop() {

    }

    /**
     * After release, isSupported returns false. enableWifi then returns false unless a Wi-Fi
     * network is already connected.
     */
    public void release() {
        wifiManager = null;
    }

    /**
     * Checks if WiFi is enabled on the device and if not it will enable the WiFi service with Android's {@link android.net.wifi.WifiManager}
     * @return {@code true} if already connected, already enabled or enabling was requested.
     */
    public boolean enableWifi() {
        // This check comes first, so a connected network gives true even after release.
        if (isNetworkConnected()) return true;
        if (wifiManager == null) return false;
        if (wifiManager.isWifiEnabled()) return true;
        if (!wifiManager.isWifiEnabled()) {
            // This only requests the change and its result is ignored. Wi-Fi may still be off when
            // true is returned.
            wifiManager.setWifiEnabled(true);
        }
        return true;
    }

    /**
     * Checks with Android's {@link android.net.ConnectivityManager} if the device is already connected to a WiFi network.
     * @return {@code true} if WiFi is already connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) engine.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}
