/*
 * Runs one Bluetooth RFCOMM link on background threads. start listens for a single incoming client
 * and connect dials out; either path hands the socket to carry, which reads UTF-8 lines until the
 * stream ends. Every line and every status change is posted to the main thread, where the current
 * InterstitialScreen and the running connection service receive it. The running flag tells a
 * deliberate stop from a failure: once stop clears it, closing the sockets ends the worker threads
 * without reporting failure or loss.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.cards.InterstitialScreen;
import app.config.CyririxEngine;
import net.garvilia.cyririx.network.TCBTConnectionService;
import net.garvilia.cyririx.network.TCBaseNetworkMessage;

/**
 * The Bluetooth link: waits for the other device (start) or joins it (connect), then carries
 * text lines both ways. Incoming lines go to the current screen; the link state goes to the running
 * TCBTConnectionService as onStatus: "W" waiting, "C" connected, "L" lost, "F" failed.
 */
public class ConnectionManager {

    public CyririxEngine engine = null;
    public UUID uuid = null;
    /**
     * Set by the listening thread so that stop and connect can close it from another thread.
     */
    public BluetoothServerSocket serverSocket = null;
    /**
     * Non-null while a link is up. connect refuses a second link, and send drops messages while it
     * is null.
     */
    public BluetoothSocket socket = null;
    /**
     * Volatile because the worker threads read it after stop writes it from another thread.
     */
    public volatile boolean running = false;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ConnectionManager(CyririxEngine engine, UUID uuid) {
        this.engine = engine;
        this.uuid = uuid;
    }

    /**
     * Listens for one incoming connection on a worker thread.
     */
    public void start() {
        // Ignored while running is set, whether by an earlier start or by connect, so only one
        // listener thread exists.
        if (running) return;
        running = true;
        new Thread(() -> {
            try {
                BluetoothServerSocket listening = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord("AssoPigliatutto", uuid);
                serverSocket = listening;
                postStatus("W");
                // Blocks until a client connects or the server socket is closed; one client is
                // accepted and then the listener closes.
                BluetoothSocket client = listening.accept();
                listening.close();
                carry(client);
            } catch (IOException e) {
                // Failure is reported only when nobody stopped the link and no outgoing connection
                // took over. stop or connect closing the server socket also lands here.
                if (running && socket == null) postStatus("F");
            }
        }).start();
    }

    /**
     * Joins the device with this address on a worker thread; its listening socket is closed once
     * the link is up. The screen hears that the link is connecting (onBluetoothConnecting).
     */
    public boolean connect(String address) {
        // Refuses while a link is up. running is set before the thread starts, so a failure is
        // reported unless stop clears it first.
        if (socket != null) return false;
        running = true;
        mainHandler.post(() -> {
            InterstitialScreen screen = Module.currentScreen(engine);
            if (screen != null) screen.onBluetoothConnecting();
        });
        new Thread(() -> {
            try {
                BluetoothSocket client = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(uuid);
                client.connect();
                // The socket is stored before the listener is closed, so the accept thread sees a
                // non-null socket and posts no F.
                socket = client;
                if (serverSocket != null) serverSocket.close();
                carry(client);
            } catch (IOException e) {
                if (running) postStatus("F");
            }
        }).start();
        return true;
    }

    public void carry(BluetoothSocket client) throws IOException {
        // Set again here because the accept path reaches carry without having stored the socket.
        socket = client;
        postStatus("C");
        BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        // The sender is the remote device's address, or null when the socket reports no device.
        String sender = client.getRemoteDevice() != null ? client.getRemoteDevice().getAddress() : null;
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                final TCBaseNetworkMessage message = new TCBaseNetworkMessage(sender, line, null);
                // Each line is wrapped on the reader thread and delivered on the main thread;
                // lines that arrive while no InterstitialScreen is current are dropped.
                mainHandler.post(() -> {
                    InterstitialScreen screen = Module.currentScreen(engine);
                    if (screen != null) screen.onNetworkMessage(message);
                });
            }
        } catch (IOException e) {
            // A read error ends the loop just like end of stream; stop closing the socket also
            // ends up here.
            Log.d("BTLink", "read ended: " + e.getMessage());
        }
        socket = null;
        // L is reported only for a link that ends without stop having cleared running.
        if (running) postStatus("L");
    }

    public void send(String message) {
        // Read once into a local so that stop setting the field to null between the check and the
        // write cannot cause a null dereference.
        BluetoothSocket link = socket;
        if (link == null) return;
        try {
            OutputStream out = link.getOutputStream();
            // A newline ends each message, matching the line-by-line reading in carry.
            out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // A failed write reports the link as lost but leaves the socket open; closing it is
            // left to stop.
            postStatus("L");
        }
    }

    /**
     * Posted to the main thread, where the service that started the link has already registered.
     * The screen hears the state too, and "C" as the link coming up.
     */
    public void postStatus(final String status) {
        mainHandler.post(() -> {
            if (TCBTConnectionService.getInstance() != null) {
                TCBTConnectionService.getInstance().onStatus(status);
            }
            InterstitialScreen screen = Module.currentScreen(engine);
            if (screen == null) return;
            screen.onConnectionState(status);
            // Every state reaches the screen through onConnectionState, and C also reaches it
            // through onBluetoothConnected.
            if (status.equals("C")) screen.onBluetoothConnected();
        });
    }

    public void stop() {
        // Cleared before the sockets close, so the worker threads woken by the close see a
        // deliberate stop and post no status.
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.d("BTLink", "close: " + e.getMessage());
        }
        serverSocket = null;
        socket = null;
    }
}
