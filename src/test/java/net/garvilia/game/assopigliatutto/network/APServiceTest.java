package net.garvilia.game.assopigliatutto.network;

import static net.garvilia.game.assopigliatutto.AppRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.net.ServerSocket;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.cards.InterstitialScreen;
import app.config.CyririxEngine;
import bluetooth.PushController;
import net.garvilia.cyririx.core.TCBaseApplication;
import net.garvilia.cyririx.network.TCBaseConnectionService;
import net.garvilia.cyririx.network.TCBaseNetworkMessage;

/**
 * Two socket ends on this machine: the group owner hosts, the other joins it on 127.0.0.1. One
 * process holds one service instance, so the joining end, which stands for the other device, is
 * made the current instance whenever it acts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class APServiceTest {

    /** The screen shown while the two ends talk. */
    public static class ReceivingScreen extends InterstitialScreen {
        /**
         * Blocking, thread-safe queues let tests poll with a timeout for messages delivered from
         * network threads.
         */
        public final LinkedBlockingQueue<TCBaseNetworkMessage> received = new LinkedBlockingQueue<>();
        /**
         * Status strings reported by the connection; APBTServiceTest reads these too.
         */
        public final LinkedBlockingQueue<String> states = new LinkedBlockingQueue<>();

        @Override
        public void onNetworkMessage(TCBaseNetworkMessage message) {
            received.add(message);
        }

        @Override
        public void onConnectionState(String status) {
            states.add(status);
        }

        @Override
        public boolean resize(int x, int y) {
            // Reports every resize as handled without doing anything.
            return true;
        }
    }

    /** The app's engine, made as the app makes it, with the screen current. */
    public static CyririxEngine engineShowing(TCBaseApplication app, ReceivingScreen screen) {
        // Same order as the app: modules are created before the engine is set on the application,
        // then the screen is added and made current so network callbacks reach it.
        CyririxEngine engine = new CyririxEngine(app);
        engine.createModules(app);
        app.setEngine(engine);
        engine.getScreenManager().addScreen("Asso", screen);
        engine.getScreenManager().jumpToScreen("Asso");
        return engine;
    }

    public ReceivingScreen screen = new ReceivingScreen();
    public PushController push;
    public ServiceController<APService> host;
    public ServiceController<APService> joiner;

    @Before
    public void joinTwoEnds() throws Exception {
        TCBaseApplication app = (TCBaseApplication) RuntimeEnvironment.getApplication();
        CyririxEngine engine = engineShowing(app, screen);

        engine.getNetwork().startPush();
        push = engine.getNetwork().getWifiService();
        // Binding port 0 gets a free port from the system; the socket is closed at once so the
        // service can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            push.setPort(free.getLocalPort());
        }

        // The group owner starts the service and hosts.
        push.startService(APService.class);
        Intent started = shadowOf(app).getNextStartedService();
        host = Robolectric.buildService(APService.class, started).create().startCommand(0, 1);
        push.startServer();
        // startServer posts to the current instance, so the host must have it before the other
        // end takes it.
        await(() -> host.get().getTransport().server != null);

        // The other end starts its own service and joins the owner.
        TCBaseConnectionService.instance = null;
        joiner = Robolectric.buildService(APService.class, started).create().startCommand(0, 1);
        push.connect("127.0.0.1");
        // One channel per peer on each side: the host's to the joiner and the joiner's to the
        // host.
        await(() -> host.get().getTransport().clients.size() == 1
                && joiner.get().getTransport().clients.size() == 1);
    }

    @After
    public void stopEnds() {
        // The joiner is destroyed with no instance current, and the host's transport, if it still
        // has one, is stopped directly, whichever end a test left current.
        TCBaseConnectionService.instance = null;
        joiner.get().onDestroy();
        if (host.get().getTransport() != null) host.get().getTransport().stop();
    }

    @Test
    public void endsExchangeTextBothWays() throws Exception {
        // The static is still the joiner from setup, so this send goes from joiner to host.
        push.send("OK^1");
        TCBaseNetworkMessage atHost = screen.received.poll(5, TimeUnit.SECONDS);
        assertEquals("OK^1", atHost.msg);

        // Making the host current turns the next send around, from host to joiner.
        TCBaseConnectionService.instance = host.get();
        push.send("SERV^4242");
        TCBaseNetworkMessage atJoiner = screen.received.poll(5, TimeUnit.SECONDS);
        assertEquals("SERV^4242", atJoiner.msg);
        // Exactly one copy arrives per send: the queue is empty once both have been polled.
        assertTrue(screen.received.isEmpty());
    }

    @Test
    public void stoppingTheHostClosesTheLink() throws Exception {
        // The host's channel to the joiner, kept so its closing can be checked after destroy.
        SocketChannel hostEnd = host.get().getTransport().clients.get(0);
        // The host is made current before destroy, since setup left the joiner current.
        TCBaseConnectionService.instance = host.get();
        host.destroy();

        assertFalse(hostEnd.isOpen());
        // The joiner notices the closed link on its own thread and drops its channel later, so
        // this waits rather than asserting at once.
        await(() -> joiner.get().getTransport().clients.isEmpty());
    }
}
