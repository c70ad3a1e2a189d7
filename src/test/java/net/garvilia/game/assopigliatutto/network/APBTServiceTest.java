/*
 * Runs APBTService over Robolectric's Bluetooth adapter and sockets. Setup enables the adapter,
 * builds an engine showing a ReceivingScreen, starts the Bluetooth module and its service, and has
 * a remote device connect to the listening server socket. The ConnectionManager sets its sockets
 * from other threads, so each step waits with await for the field it needs. Bytes written into the
 * device socket's input feeder arrive on the screen as TCBaseNetworkMessage, and messages sent by
 * the module come out of its output sink. Teardown destroys the service only while an instance is
 * still current, since one test destroys it itself.
 */
package net.garvilia.game.assopigliatutto.network;

import static net.garvilia.game.assopigliatutto.AppRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.config.CyririxEngine;
import bluetooth.BluetoothModule;
import bluetooth.ConnectionManager;
import net.garvilia.cyririx.core.TCBaseApplication;
import net.garvilia.cyririx.network.TCBTConnectionService;
import net.garvilia.cyririx.network.TCBaseBTConnectionService;

/**
 * The Bluetooth service with Robolectric's adapter and sockets standing in for the radio: the
 * other device connects to the listening link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class APBTServiceTest {

    public APServiceTest.ReceivingScreen screen = new APServiceTest.ReceivingScreen();
    public TCBaseApplication app;
    public BluetoothModule bluetooth;
    public ServiceController<APBTService> service;
    public BluetoothSocket otherDevice;

    @Before
    public void startLinkAndConnectDevice() throws Exception {
        app = (TCBaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        CyririxEngine engine = APServiceTest.engineShowing(app, screen);

        engine.getNetwork().startBluetooth();
        bluetooth = engine.getNetwork().getBluetooth();
        // The module only asks for the service to start; Robolectric records that Intent, and the
        // service is then built from the same Intent and its command run.
        bluetooth.startService(APBTService.class);
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(APBTService.class, started).create().startCommand(0, 1);

        ConnectionManager link = bluetooth.getConnectionManager();
        // The server socket is set asynchronously, so the remote device can only connect once it
        // exists; the accepted socket likewise shows up later.
        await(() -> link.serverSocket != null);
        // deviceConnected returns the remote end, which the tests write into and read from as the
        // other device.
        otherDevice = shadowOf(link.serverSocket).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        await(() -> link.socket != null);
    }

    @After
    public void stopService() {
        // The current instance is checked first because stoppingTheServiceClosesTheLink destroys
        // the service itself.
        if (TCBTConnectionService.getInstance() != null) service.destroy();
    }

    @Test
    public void linkReportsStatusAndCarriesMessages() throws Exception {
        // The link is up for the screen; the engine is not running, so the status also posts the
        // app's notification.
        await(() -> screen.states.contains("C"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 is polled for, as it is posted from another thread after the
        // state change.
        await(() -> shadowOf(notifications).getNotification(1) != null);

        // Each message is one line ending in \n. The received msg is the text without the newline,
        // and readLine on the sink below gets exactly what send wrote.
        shadowOf(otherDevice).getInputStreamFeeder().write("READY^\n".getBytes(StandardCharsets.UTF_8));
        shadowOf(otherDevice).getInputStreamFeeder().flush();
        await(() -> !screen.received.isEmpty());
        assertEquals("READY^", screen.received.poll().msg);

        bluetooth.send("SERV^17");
        BufferedReader fromLink = new BufferedReader(new InputStreamReader(shadowOf(otherDevice).getOutputStreamSink(), StandardCharsets.UTF_8));
        assertEquals("SERV^17", fromLink.readLine());
    }

    /** The base Bluetooth service destroyed ends its worker thread, and one made again has its own. */
    @Test
    public void baseServiceMadeAgainAfterDestroyHasItsHandler() throws Exception {
        ServiceController<TCBaseBTConnectionService> first = Robolectric.buildService(TCBaseBTConnectionService.class).create();
        // thread.thread reaches the HandlerThread behind the service's worker, kept so its end can
        // be checked after destroy.
        HandlerThread worker = first.get().thread.thread;
        first.destroy();
        // join waits up to ten seconds for the thread to end; isAlive false shows destroy quit it
        // rather than leaving it running.
        worker.join(10000);
        assertFalse(worker.isAlive());

        ServiceController<TCBaseBTConnectionService> again = Robolectric.buildService(TCBaseBTConnectionService.class).create();
        // The second instance must have a handler even though the first one's thread has already
        // quit.
        assertNotNull(again.get().getHandler());
        again.destroy();
    }

    @Test
    public void stoppingTheServiceClosesTheLink() {
        ConnectionManager link = bluetooth.getConnectionManager();
        BluetoothSocket socket = link.socket;
        // The socket was kept in a local beforehand because destroy nulls the manager's field as
        // well as closing the connection.
        service.destroy();

        assertNull(link.socket);
        assertFalse(socket.isConnected());
    }
}
