/*
 * Wraps the default Bluetooth adapter. State queries and requests go straight to the adapter or to
 * system activities. One broadcast receiver, registered at construction and registered again by
 * NetworkModule, forwards adapter events to the current InterstitialScreen. The link itself lives
 * in a ConnectionManager supplied through setConnectionManager; connect and send forward to it and
 * return false or do nothing while it is null. Every method tolerates a missing adapter.
 */
package bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.UUID;

import app.cards.InterstitialScreen;
import app.config.CyririxEngine;
import net.garvilia.game.assopigliatutto.AssoPigliatutto;

/**
 * Bluetooth front end: adapter state, discoverability, device search, the service that runs the
 * link and the link itself (ConnectionManager, kept here so a restarted service reuses it).
 */
public class BluetoothModule extends Module {

    /**
     * RFCOMM service record both ends use; the link's connection settings.
     */
    public static final UUID SERVICE_UUID = UUID.nameUUIDFromBytes("AssoPigliatutto".getBytes());

    /**
     * Null on a device without Bluetooth; isSupported and the guards below rely on that.
     */
    public BluetoothAdapter adapter = null;
    public ConnectionManager connectionManager = null;
    /**
     * Kept so that stop stops the same service that startService started; null when none has been
     * started from here.
     */
    public Intent serviceIntent = null;
    /**
     * Non-null while registered, which keeps registration and unregistration from running twice.
     */
    public BroadcastReceiver discoveryReceiver = null;

    public BluetoothModule(CyririxEngine engine) {
        super(engine);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The engine is running: NetworkModule unregisters on pause and registers on resume.
        registerDiscoveryReceiver();
    }

    @Override
    public boolean isSupported() {
        return adapter != null;
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Returns true when Bluetooth is on; otherwise asks the user to turn it on and returns false.
     */
    public boolean enable(BluetoothLink link) {
        if (isEnabled()) return true;
        // The system shows its own prompt and nothing here waits for the answer; the screen learns
        // the outcome through the receiver's STATE_ON or STATE_OFF event.
        engine.getContext().startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        return false;
    }

    public boolean isDiscoverable() {
        return isEnabled() && adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }

    /**
     * Asks the user to make this device visible unless it already is; false while Bluetooth is off.
     * The answer comes back to the Activity (onActivityResult, REQUEST_BLUETOOTH).
     */
    public boolean startDiscoverable() {
        if (!isEnabled()) return false;
        if (!isDiscoverable()) {
            ((Activity) engine.getContext()).startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE),
                    AssoPigliatutto.REQUEST_BLUETOOTH);
        }
        return true;
    }

    public boolean startSearch() {
        if (!isEnabled()) return false;
        // Returns the adapter's own answer, false when discovery could not start. Found devices
        // arrive one at a time through the receiver's ACTION_FOUND branch.
        return adapter.startDiscovery();
    }

    public void stopDiscovery() {
        if (adapter != null) adapter.cancelDiscovery();
    }

    /**
     * Passes the adapter's events to the screen: a device found, Bluetooth on or off, this device
     * visible.
     */
    public void registerDiscoveryReceiver() {
        // Returns early without an adapter or when a receiver is already registered, so repeated
        // resume calls never register twice.
        if (adapter == null || discoveryReceiver != null) return;
        discoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Events that arrive while the current screen is not an InterstitialScreen are
                // dropped, not queued.
                InterstitialScreen screen = currentScreen(engine);
                if (screen == null) return;
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) screen.onDeviceFound(new DeviceInfo(device.getName(), device.getAddress()));
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON) screen.onBluetoothEnabled();
                    else if (state == BluetoothAdapter.STATE_OFF) screen.onBluetoothNotEnabled();
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, 0) == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    screen.onDiscoverableOk();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        engine.getContext().registerReceiver(discoveryReceiver, filter);
    }

    public void unregisterDiscoveryReceiver() {
        if (discoveryReceiver == null) return;
        engine.getContext().unregisterReceiver(discoveryReceiver);
        // Clearing the field lets a later registerDiscoveryReceiver build and register a fresh
        // receiver.
        discoveryReceiver = null;
    }

    /**
     * Starts the service that runs the link (it waits for the other device to connect).
     */
    public boolean startService(Class<?> serviceClass) {
        // Each call replaces the stored intent, so stop only stops the most recently started
        // service.
        serviceIntent = new Intent(engine.getContext(), serviceClass);
        engine.getContext().startService(serviceIntent);
        return true;
    }

    /**
     * Joins the device with this address; false without a running link or with a bad address.
     */
    public boolean connect(String address) {
        // checkBluetoothAddress rejects anything not in the adapter's address form, so a malformed
        // address never reaches ConnectionManager.
        if (connectionManager == null || !BluetoothAdapter.checkBluetoothAddress(address)) return false;
        return connectionManager.connect(address);
    }

    public void send(String message) {
        if (connectionManager != null) connectionManager.send(message);
    }

    /**
     * Stops the service, which closes the link.
     */
    public void stop() {
        if (serviceIntent != null) {
            engine.getContext().stopService(serviceIntent);
            // Cleared so that a second stop call does nothing.
            serviceIntent = null;
        }
    }

    public void shutdown() {
        // NetworkModule.reset calls this before dropping the module, so both the service and the
        // receiver are released.
        stop();
        unregisterDiscoveryReceiver();
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public void setConnectionManager(ConnectionManager manager) {
        this.connectionManager = manager;
    }

    /**
     * The same fixed service record id for every instance.
     */
    public UUID getConnectionSettings() {
        return SERVICE_UUID;
    }
}
