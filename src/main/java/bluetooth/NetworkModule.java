/*
 * Holds four optional controllers, each created lazily by its start method and released by reset.
 * The engine's pause and resume hooks, named start and stop here, drop and re-register the
 * Bluetooth and peer receivers. They also remember whether a peer search was running, so that it
 * resumes. The get methods return whichever controller currently exists, possibly null.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.config.ObjectTag;
import app.config.CyririxComponent;
import app.config.CyririxEngine;

/**
 * Holder for optional Bluetooth/Wi-Fi/peer controllers.
 */
public class NetworkModule extends CyririxComponent {

    /**
     * Each controller stays null until its start method creates it, and reset sets it back to
     * null.
     */
    public PushController pushController = null;

    public BluetoothModule bluetoothController = null;

    public PeerController peerController = null;

    public WifiController wifiController = null;

    /** A peer search was running when the engine paused. */
    boolean searchPaused = false;

    public NetworkModule(Context context, CyririxEngine engine) {
        super(context,engine);
    }

    /**
     * Ignores every tag; this component reads no setting from one.
     */
    @Override
    public void applyTag(ObjectTag tag) {

    }

    /**
     * Releases every controller that exists and clears its field, so a later start call builds a
     * new instance.
     */
    @Override
    public void reset() {
        if (wifiController != null) {
            wifiController.release();
            wifiController = null;
        }
        // Peer and Bluetooth shutdown unregister their receivers, and Bluetooth also stops its
        // service, before each field is dropped.
        if (peerController != null) {
            peerController.shutdown();
            peerController = null;
        }
        if (bluetoothController != null) {
            bluetoothController.shutdown();
            bluetoothController = null;
        }
        if (pushController != null) {
            pushController.stop();
            pushController = null;
        }

    }

    /**
     * Only controllers that already exist are touched. The push controller is not part of start or
     * stop.
     * The engine calls start when it pauses and stop when it resumes: the receivers are dropped
     * while it is paused and registered again when it runs, and a peer search that was running
     * goes on.
     */
    @Override
    public void start() {
        if (peerController != null) {
            // Captured before peerController.stop, which sets discovering to false; reading it
            // afterward would always give false.
            searchPaused = peerController.discovering;
            peerController.stop();
        }
        if (bluetoothController != null) {
            bluetoothController.unregisterDiscoveryReceiver();
        }
        if (wifiController != null) {
            wifiController.start();
        }
    }

    @Override
    public void stop() {
        if (peerController != null) {
            // Re-registers the peer receiver. startDiscovery also calls start, and that second
            // call returns early because the receiver is already set.
            peerController.start();
            // Discovery restarts only if it was running at the last pause. startDiscovery ignores
            // its argument, so null is enough.
            if (searchPaused) peerController.startDiscovery(null);
        }
        if (bluetoothController != null) {
            // Does nothing while the receiver is still registered, for example right after the
            // controller was created.
            bluetoothController.registerDiscoveryReceiver();
        }
        if (wifiController != null) {
            wifiController.stop();
        }
    }

    public BluetoothModule getBluetooth() {
        return bluetoothController;
    }

    public PushController getWifiService() {
        // Returns the push controller, which is null until startPush has run.
        return pushController;
    }

    public WifiController getWifiController() {
        return wifiController;
    }

    /**
     * Returns null whenever isPeerSupported is false, even when a controller exists.
     */
    public PeerController getWifiPeer() {
        if (!isPeerSupported()) return null;
        return this.peerController;
    }


    public boolean isBluetoothSupported() {
        // Null means the device has no Bluetooth adapter.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Push, Wi-Fi and peer support are not checked against the device. These methods always report
     * true, so the guards in startWifi and getWifiPeer never fail.
     */
    public boolean isPushSupported() {
        return true;
    }

    public boolean isWifiSupported() {
        return true;
    }

    public boolean isPeerSupported() {
        return true;
    }

    /**
     * Reuses an existing controller and returns false only when there is no adapter.
     */
    public boolean startBluetooth() {
        if (!isBluetoothSupported()) return false;
        if (bluetoothController == null) {
            // The BluetoothModule constructor registers its discovery receiver right away.
            bluetoothController = new BluetoothModule(engine);
        }
        return true;
    }

    public boolean startPush() {
        // Unlike the other start methods, this always creates a new controller and replaces any
        // existing one.
        pushController = new PushController(engine);
        return true;
    }

    public boolean startWifi() {
        if (!isWifiSupported()) return false;
        if (wifiController == null) {
            wifiController = new WifiController(engine);
        }
        return true;
    }

    public boolean startPeer() {
        // Returns true whether the controller is reused or newly created.
        if (peerController != null) {
            return true;
        }
        peerController = new PeerController(engine);
        return true;
    }

    public void stopServices() {
        // Stops the push controller and the Bluetooth service but keeps both objects and the
        // Bluetooth receiver, unlike reset.
        if (pushController != null) pushController.stop();
        if (bluetoothController != null) bluetoothController.stop();
    }
}
