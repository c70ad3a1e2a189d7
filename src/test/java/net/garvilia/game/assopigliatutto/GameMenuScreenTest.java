/*
 * Drives the menu screen under Robolectric through AppRun, tapping its widgets and stepping
 * renderer frames, then checks panel states, saved preferences, dialogs, started activities and
 * services, and the GL calls GlRecorder logs. The fields app, activity and menu always belong to
 * the latest start() call. Two-end tests therefore copy them into locals between calls. The ends
 * are paired in one of three ways: a Loopback link that posts lines straight to the other end's
 * screen, a socket the test writes to, or an OnlineGameServer on a free local port. both() and
 * launch() step frames until a condition holds.
 */
package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.Manifest;
import bluetooth.ConnectionManager;
import bluetooth.Module;
import net.garvilia.cyririx.network.TCBaseNetworkMessage;
import bluetooth.BluetoothModule;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import bluetooth.PeerController;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import net.garvilia.cyririx.network.TCBaseConnectionService;
import net.garvilia.game.assopigliatutto.network.APBTService;
import net.garvilia.game.assopigliatutto.network.APService;
import org.robolectric.android.controller.ServiceController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.render.GlRecorder;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import gameserver.OnlineGameServer;
import net.garvilia.game.assopigliatutto.fcm.APFirebaseMessagingService;

/**
 * The menu from the app's start, driven by touches on the GL view and by frames of its renderer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlRecorder.class, GlRecorder.Gles30.class })
public class GameMenuScreenTest {

    // Overwritten by every start(); two-end tests copy these values into locals before starting
    // the second end.
    AppRun app;
    AssoPigliatutto activity;
    GameMenuScreen menu;

    void start() {
        app = AppRun.start(1080, 1920);
        activity = app.activity;
        menu = app.menu();
    }

    // These are the menu's own settings, opened in private mode (0), the same store the assertions
    // read back.
    SharedPreferences prefs() {
        return activity.getSharedPreferences("game", 0);
    }

    @Test
    public void mainButtonsOpenTheirPanelsAndBackReturns() {
        start();
        assertEquals(0, menu.currentState);
        app.tap(menu.mainButtons.get(1));
        assertEquals(3, menu.currentState);
        app.tap(menu.newGameButtons.get(4));
        assertEquals(0, menu.currentState);
        app.tap(menu.mainButtons.get(5));
        assertEquals(7, menu.currentState);
        app.tap(menu.profileButtons.get(7));
        assertEquals(0, menu.currentState);
        app.tap(menu.mainButtons.get(7));
        assertEquals(2, menu.currentState);
        app.tap(menu.settingsButtons.get(8));
        assertEquals(0, menu.currentState);
        app.tap(menu.mainButtons.get(9));
        assertTrue(menu.dialogOpen);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void newSurfaceAfterResumeKeepsDrawingTheMenu() {
        start();
        // back from the background with the GL context lost: a new surface, then frames
        app.controller.pause().resume();
        // Ids handed out before this point belong to the lost context. Any program or array buffer
        // bound after the new surface must be either 0 or at least this value.
        int firstNewId = GlRecorder.nextId;
        GlRecorder.log.clear();
        app.surface(1080, 1920);
        app.frames(2);
        assertEquals(menu, app.current());
        // drawn with programs and buffers made in the new context
        assertFalse(GlRecorder.calls("glDrawElements").isEmpty());
        for (String call : GlRecorder.calls("glUseProgram", "glBindBuffer " + GLES20.GL_ARRAY_BUFFER)) {
            // The bound id is the last space-separated word of the logged call.
            int id = Integer.parseInt(call.substring(call.lastIndexOf(' ') + 1));
            assertTrue(call, id == 0 || id >= firstNewId);
        }
    }

    @Test
    public void moreGamesOpensAfterTheNotificationAnswer() {
        start();
        // Main button 12 first asks for a permission. The activity starts MoreGames only when the
        // answer arrives, which is granted here.
        app.tap(menu.mainButtons.get(12));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(MoreGames.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsAreSavedAndReadBackOnTheNextStart() {
        start();
        app.tap(menu.mainButtons.get(7));
        assertEquals(activity.getString(R.string.menu_s_audio) + " On", soundLabel(3));
        assertEquals(activity.getString(R.string.menu_s_sfx) + " On", soundLabel(5));
        // Buttons 2 and 4 switch music and effects off and save them at once. The getBoolean
        // default of true means a key that was never written fails the check.
        app.tap(menu.settingsButtons.get(2));
        app.tap(menu.settingsButtons.get(4));
        assertFalse(prefs().getBoolean("music", true));
        assertFalse(prefs().getBoolean("sfx", true));
        // Button 6 shows the about dialog, whose first content child holds the app name.
        app.tap(menu.settingsButtons.get(6));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        ViewGroup about = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(activity.getString(R.string.app_name) + " 1.0", ((TextView) about.getChildAt(0)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Settings button 0 opens the game-settings panel (state 8). One tap each on buttons 3, 5
        // and 7 must leave card type 1, back 2 and table 1.
        app.tap(menu.settingsButtons.get(0));
        assertEquals(8, menu.currentState);
        app.tap(menu.gameSettingsButtons.get(3));
        app.tap(menu.gameSettingsButtons.get(5));
        app.tap(menu.gameSettingsButtons.get(7));
        assertEquals(1, menu.cardTypeIndex);
        assertEquals(2, menu.backIndex);
        assertEquals(1, menu.tableIndex);

        // A second start() builds a new app over the same preferences, so these values must come
        // back from storage, including the On/Off labels.
        start();
        assertFalse(menu.musicEnabled);
        assertFalse(menu.sfxEnabled);
        assertEquals(activity.getString(R.string.menu_s_audio) + " Off", soundLabel(3));
        assertEquals(activity.getString(R.string.menu_s_sfx) + " Off", soundLabel(5));
        assertEquals(1, menu.cardTypeIndex);
        assertEquals(2, menu.backIndex);
        assertEquals(1, menu.tableIndex);
    }

    String soundLabel(int index) {
        return ((TCUIBaseText) menu.settingsButtons.get(index)).getText();
    }

    @Test
    public void profileRefusesAnEmptyNameAndTakesCountryAndAvatar() {
        start();
        app.tap(menu.mainButtons.get(5));
        // The empty name is refused: after the looper runs the click's posted work, the name must
        // be unchanged. The non-empty name that follows is saved as pl_name.
        String name = menu.playerName;
        app.tap(menu.profileElements.get(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, menu.playerName);
        app.tap(menu.profileElements.get(2));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("Mario");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mario", prefs().getString("pl_name", null));

        // Element 1 followed by the list's last element must store a pl_flag equal to the menu's
        // country. Element 0 followed by the second-to-last element must store pl_avatar equal to
        // avatarIndex.
        app.tap(menu.profileElements.get(1));
        app.tap(menu.profileElements.get(menu.profileElements.size() - 1));
        assertNotNull(prefs().getString("pl_flag", null));
        assertEquals(menu.playerCountry, prefs().getString("pl_flag", null));
        app.tap(menu.profileElements.get(0));
        app.tap(menu.profileElements.get(menu.profileElements.size() - 2));
        assertEquals(menu.avatarIndex, prefs().getInt("pl_avatar", -1));

        // Profile buttons 3 and 5 show the stats and goals panels, and tapping the first
        // achievement image opens an AchievementDialog.
        app.tap(menu.profileButtons.get(3));
        assertTrue(menu.statsPanel.isVisible());
        app.tap(menu.profileButtons.get(5));
        assertTrue(menu.goalsPanel.isVisible());
        app.tap(menu.achievementImages.get(0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AchievementDialog);
    }

    @Test
    public void newGameSetsItsOptionsAndStartsAMatchOnTheGameScreen() {
        start();
        app.tap(menu.mainButtons.get(1));
        // These three taps must leave a target of 21 and the re bello rule on. The difficulty is
        // read afterwards rather than predicted.
        app.tap(menu.newGameButtons.get(6));
        app.tap(menu.newGameButtons.get(8));
        app.tap(menu.newGameButtons.get(13));
        assertEquals(21, menu.gamesToWin);
        assertTrue(menu.rebelloRule);
        int difficulty = menu.difficulty;
        app.tap(menu.newGameButtons.get(2));
        for (int i = 0; i < 200 && activity.engine.getScreenManager().getCurrentScreen() == menu; i++)
            app.frames(1);
        assertTrue(activity.engine.getScreenManager().getCurrentScreen() instanceof GameScreen);
        // Starting the match saves its options under gamestowin, difficulty and rebello.
        assertEquals(21, prefs().getInt("gamestowin", 0));
        assertEquals(difficulty, prefs().getInt("difficulty", -1));
        assertTrue(prefs().getBoolean("rebello", false));

        // The back key returns from the match to the menu within 60 frames, on state 0, and the
        // new-game panel still opens afterwards.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.frames(60);
        assertEquals(menu, activity.engine.getScreenManager().getCurrentScreen());
        assertEquals(0, menu.currentState);
        app.tap(menu.mainButtons.get(1));
        assertEquals(3, menu.currentState);
    }

    @Test
    public void pushMessageAboutANewGameShowsTheBadge() throws InterruptedException {
        // The notification permission is granted before start, so the app holds it from the moment
        // it launches.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        start();
        // Main button 16 is the badge, and it stays hidden until a message arrives.
        assertFalse(menu.mainButtons.get(16).isVisible());
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("datatype", "1")
                .putExtra("title", "New game").putExtra("smalltext", "Try it").putExtra("text", "A new card game");
        // The service is started by hand with the messaging intent, whose datatype is "1".
        Robolectric.buildService(APFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // the Activity receives ASSO_REFRESH and hands the refresh to the GL thread
        shadowOf(Looper.getMainLooper()).idle();
        // await polls until the badge becomes visible, because the refresh runs off the main
        // looper.
        AppRun.await(() -> menu.mainButtons.get(16).isVisible());
    }


    /**
     * Wi-Fi Direct: the pregame button offers it only below API 29 and these tests run on 35, so
     * the test makes the choice that button makes (the peer and socket controllers, mode 0). The
     * group forms with this end as owner; the second end joins on 127.0.0.1 and talks line by line.
     */
    @Test
    public void wifiLinkRunsTheHandshakeWithASecondEndAndLaunches() throws Exception {
        start();
        activity.engine.getNetwork().startPeer();
        activity.engine.getNetwork().startPush();
        menu.connectionMode = 0;
        // A ServerSocket on port 0 takes a free port and passes its number to the Wi-Fi service.
        // The socket closes at the end of the try block, leaving the port free for the service to
        // bind.
        try (ServerSocket free = new ServerSocket(0)) {
            activity.engine.getNetwork().getWifiService().setPort(free.getLocalPort());
        }
        PeerController peer = activity.engine.getNetwork().getWifiPeer();
        peer.start();
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "Table two";
        device.deviceAddress = "02:11:22:33:44:55";
        // The peers broadcast carries one device, and its name must become the first Wi-Fi entry.
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(
                WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<>(List.of(device)))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Table two", menu.wifiNames.get(0));

        // The group info says the group formed with this end as owner at the loopback address. The
        // connection broadcast then moves the menu to state 9 and starts APService. Robolectric
        // only records that start, so the test builds and starts the service itself.
        WifiP2pInfo group = new WifiP2pInfo();
        group.groupFormed = true;
        group.isGroupOwner = true;
        group.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        shadowOf(peer.manager).setConnectionInfo(peer.channel, group);
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, menu.currentState);
        ServiceController<APService> service = Robolectric.buildService(APService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // join retries until the service is listening. The writer autoflushes, so each println
        // sends one line immediately.
        try (Socket other = join(activity.engine.getNetwork().getWifiService().port)) {
            PrintWriter out = new PrintWriter(other.getOutputStream(), true);
            LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
            BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8));
            // A reader thread parses each JSON line the menu sends and queues its msg in heard. It
            // stops when the socket closes.
            new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; )
                        heard.add(TCBaseNetworkMessage.fromString(line).msg);
                } catch (java.io.IOException closed) {
                }
            }).start();
            // Each line is wrapped as a "peer" TCBaseNetworkMessage in JSON. The profile fields
            // are %-separated, and the seed line is SERV^7.
            GameScreen game = launch(line -> out.println(TCBaseNetworkMessage.toJson(new TCBaseNetworkMessage("peer", line, null))),
                    "Luigi%it%0%3%0", "SERV^7");
            // The larger seed wins: with a local seed of 3 the match uses 7, and with 9 it uses 9.
            assertEquals(Math.max(7, menu.localSeed), game.settings.seed);
            // the second end's reader may still be taking in the menu's last lines
            AppRun.await(() -> heard.contains("READY^"));
            assertTrue(heard.contains("OK^1") && heard.contains("SERV^" + menu.localSeed) && heard.contains("READY^"));
            // the profile carries this end's rules and target: 11 points, no rule, 11 * 8
            assertTrue(heard.stream().anyMatch(line -> line.startsWith(menu.playerName + "%") && line.endsWith("%88")));
            // the second end leaves: the match ends and the menu comes back
            other.close();
            // Closing the socket ends the match, and framesUntil steps frames until the menu is
            // current again.
            app.framesUntil(() -> app.current() == menu);
        } finally {
            // Destroying the service in finally stops it even when an assertion fails.
            service.destroy();
        }
    }

    /** The pregame with a second end that sends its profile and seed by send; both ready, the match. */
    GameScreen launch(Consumer<String> send, String profile, String seed) {
        // The lines are sent in a fixed order: acceptance, then profile, then seed. The menu must
        // then choose a server and read the opponent name asserted below, so every profile passed
        // in must start with that name. Pregame widget 3 marks this end ready, and the other end's
        // READY^ afterwards starts the match.
        for (String line : new String[] { "OK^1", profile, seed })
            send.accept(line);
        app.framesUntil(() -> menu.serverChosen);
        assertEquals("Luigi", menu.opponentName);
        app.tap(menu.pregameWidgets.get(3));
        send.accept("READY^");
        app.framesUntil(() -> app.current() != menu);
        return (GameScreen) app.current();
    }

    /** The second end joins the host's port on this machine once it listens. */
    static Socket join(int port) throws Exception {
        // There are up to 101 attempts 50 ms apart, about five seconds in all, and the last
        // failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (java.io.IOException e) {
                if (i == 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    /** A Bluetooth link whose lines go straight to the link of the other end, on the main thread. */
    static class Loopback extends ConnectionManager {
        /**
         * This is the paired end. It stays null until the test links the two ends, and send drops
         * messages until then.
         */
        Loopback other;
        /**
         * Holds the address passed to connect, so tests can see which device was joined.
         */
        String joined;

        Loopback(AssoPigliatutto activity) {
            super(activity.engine, BluetoothModule.SERVICE_UUID);
        }

        @Override
        public void send(String message) {
            // Delivery is posted to the main handler and goes to whichever screen is current on
            // the other engine, as a message with no sender.
            if (other != null)
                mainHandler.post(() -> Module.currentScreen(other.engine).onNetworkMessage(new TCBaseNetworkMessage(null, message, null)));
        }

        @Override
        public boolean connect(String address) {
            // No connection is made: the address is recorded and success is reported.
            joined = address;
            return true;
        }
    }

    /** One end: the menu with the Bluetooth choice made and its link manager set. */
    Loopback end() {
        // Each call starts a new app. The link must therefore be installed after start, before the
        // caller copies app and menu. Mode 1 is the Bluetooth choice.
        start();
        activity.engine.getNetwork().startBluetooth();
        Loopback link = new Loopback(activity);
        activity.engine.getNetwork().getBluetooth().setConnectionManager(link);
        menu.connectionMode = 1;
        return link;
    }

    @Test
    public void bluetoothEndsPlayAMatchToItsEndAndBothReturnToTheMenu() {
        Loopback linkA = end();
        GameMenuScreen a = menu;
        AppRun appA = app;
        Loopback linkB = end();
        GameMenuScreen b = menu;
        AppRun appB = app;
        linkA.other = linkB;
        linkB.other = linkA;
        // the link comes up on both ends
        linkA.postStatus("C");
        linkB.postStatus("C");

        // Both ends step frames until each has chosen a server, and each must then show the
        // other's profile. serverMulti must differ between the two ends.
        both(appA, appB, () -> {}, () -> a.serverChosen && b.serverChosen);
        assertEquals(9, a.currentState);
        assertEquals(9, b.currentState);
        assertEquals(b.playerName, a.opponentName);
        assertEquals(a.playerCountry, b.opponentCountry);
        assertTrue(a.serverMulti != b.serverMulti);
        playToEnd(appA, a, appB, b);
        // Touches after the end take each screen back to its menu.
        appA.touch(45.0f, 80.0f);
        appB.touch(45.0f, 80.0f);
        both(appA, appB, () -> {}, () -> appA.current() == a && appB.current() == b);
    }

    /** Both ends ready, then the match played with moves both ways to its end. */
    static GameScreen[] playToEnd(AppRun appA, GameMenuScreen a, AppRun appB, GameMenuScreen b) {
        // Each end taps its ready widget. Once both screens are GameScreen, every round makes one
        // move on each end until both see the match over.
        appA.tap(a.pregameWidgets.get(3));
        appB.tap(b.pregameWidgets.get(3));
        both(appA, appB, () -> {}, () -> appA.current() instanceof GameScreen && appB.current() instanceof GameScreen);
        GameScreen gameA = (GameScreen) appA.current();
        GameScreen gameB = (GameScreen) appB.current();
        both(appA, appB, () -> {
            appA.move(gameA);
            appB.move(gameB);
        }, () -> gameA.matchOver && gameB.matchOver);
        // Each end is player 0 on its own screen, so the totals must mirror across the two ends.
        assertEquals(gameA.players[0].total, gameB.players[1].total);
        assertEquals(gameA.players[1].total, gameB.players[0].total);
        return new GameScreen[] { gameA, gameB };
    }

    /**
     * The Bluetooth link's service listening, the other device connects through Robolectric's
     * Bluetooth shadows and writes its lines into the link: its seed is the higher, so this end
     * plays by the rules and target of its profile (21 points, re bello: 21 * 8 + 1); then it
     * leaves mid-match.
     */
    @Test
    public void bluetoothEndPlaysByTheOtherEndsRulesAndReturnsWhenItLeaves() throws Exception {
        start();
        menu.connectionMode = 1;
        activity.engine.getNetwork().startBluetooth();
        // As in the Wi-Fi test, the recorded service start is built and started by hand.
        activity.engine.getNetwork().getBluetooth().startService(APBTService.class);
        ServiceController<APBTService> service = Robolectric.buildService(APBTService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        try {
            ConnectionManager link = activity.engine.getNetwork().getBluetooth().getConnectionManager();
            // The link's server socket is created on the service's thread, hence the await. The
            // shadow then simulates a device connecting and returns the socket.
            AppRun.await(() -> link.serverSocket != null);
            BluetoothSocket socket = shadowOf(link.serverSocket).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
            app.framesUntil(() -> menu.currentState == 9);
            // Lines written here become the input stream that the link reads.
            PrintWriter other = new PrintWriter(shadowOf(socket).getInputStreamFeeder(), true);
            GameScreen game = launch(other::println, "Luigi%it%0%3%169", "SERV^100000");
            // The target and rule come from the other end's profile, not from this end's saved
            // settings.
            assertEquals(21, game.settings.gamesToWin);
            assertTrue(game.isRebelloEnabled());
            other.close();
            app.framesUntil(() -> app.current() == menu);
        } finally {
            service.destroy();
        }
    }

    /** The online server stand-in on a free port of this machine, listening. */
    static OnlineGameServer onlineServer() throws InterruptedException {
        // Port 0 lets the server pick a free port. url is set once the server listens, hence the
        // await.
        OnlineGameServer server = new OnlineGameServer(0);
        server.start();
        AppRun.await(() -> server.url != null);
        return server;
    }

    /** One end at the multiplayer panel (the notification question answered), pointed at the server. */
    void onlineEnd(OnlineGameServer server) {
        start();
        // The server URL is stored before main button 3 opens the multiplayer panel. commit writes
        // synchronously, so it is saved before the tap.
        activity.getSharedPreferences("online", 0).edit().putString("server", server.url).commit();
        app.tap(menu.mainButtons.get(3));
        // An empty permission result answers the notification question, and settle lets the menu
        // finish reacting to it.
        activity.onRequestPermissionsResult(AssoPigliatutto.REQUEST_NOTIFICATIONS, new String[0], new int[0]);
        app.settle();
    }

    /** Frames of both ends, with a step of each first, until the condition holds (at most a minute). */
    static void both(AppRun a, AppRun b, Runnable step, BooleanSupplier until) {
        // The deadline is one minute of wall time. The condition is checked before every round, so
        // the step never runs once it already holds. Each round runs the step, then one frame of
        // a, then one of b.
        for (long end = System.currentTimeMillis() + 60000; !until.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step.run();
            a.frames(1);
            b.frames(1);
        }
    }

    @Test
    public void onlineEndsArePairedByTheServerAndPlayAMatchToItsEnd() throws Exception {
        OnlineGameServer server = onlineServer();
        onlineEnd(server);
        AppRun appA = app;
        GameMenuScreen a = menu;
        onlineEnd(server);
        AppRun appB = app;
        GameMenuScreen b = menu;
        // Multiplayer button 6 opens the online dialog. Both ends tapping it puts both in the
        // server's queue to be paired.
        appA.tap(a.multiButtons.get(6));
        assertTrue(a.dialogOpen);
        appB.tap(b.multiButtons.get(6));

        // paired: each in the pregame with the other's name, then both start
        both(appA, appB, () -> {}, () -> a.serverChosen && b.serverChosen);
        assertEquals(9, a.currentState);
        assertEquals(b.playerName, a.opponentName);
        assertEquals(a.playerName, b.opponentName);
        GameScreen[] games = playToEnd(appA, a, appB, b);
        // The match counts as online for both ends and is not counted as a local multiplayer game.
        assertEquals(1, games[0].playerStats.onlineGames);
        assertEquals(1, games[1].playerStats.onlineGames);
        assertEquals(0, games[0].playerStats.multiGames);

        // one goes back to the menu and leaves the room: the other's match ends too
        appA.touch(45.0f, 80.0f);
        both(appA, appB, () -> {}, () -> appA.current() == a && appB.current() == b);
        server.stop();
    }

    @Test
    public void onlineDialogCancelledBeforePairingLeavesTheServer() throws Exception {
        OnlineGameServer server = onlineServer();
        onlineEnd(server);
        app.tap(menu.multiButtons.get(6));
        // server.waiting holds the end queued for pairing. It is set once this end joins and must
        // clear after the cancel, which also closes the dialog and leaves the menu at state 1.
        AppRun.await(() -> server.waiting != null);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.dialogOpen);
        AppRun.await(() -> server.waiting == null);
        app.frames(2);
        assertEquals(1, menu.currentState);
        server.stop();
    }

    /** The Bluetooth panel from the lobby (the notification question answered), Bluetooth on. */
    @Test
    public void bluetoothButtonAsksForPermissionsOnceAndTheVisibleAnswerStartsTheLink() {
        // Bluetooth is on, so the status label must differ from the disabled text.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        start();
        app.tap(menu.mainButtons.get(3));
        activity.onRequestPermissionsResult(AssoPigliatutto.REQUEST_NOTIFICATIONS, new String[0], new int[0]);
        app.tap(menu.multiButtons.get(2));
        assertEquals(6, menu.currentState);
        assertNotEquals(activity.getString(R.string.menu_bt_state_disabled), menu.btStatusLabel.getText());
        app.tap(menu.btPanelButtons.get(0));
        // The first tap asks for the Bluetooth permissions under REQUEST_BLUETOOTH. The shadow
        // then grants them, and the results delivered are all zeros, which equals
        // PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(AssoPigliatutto.REQUEST_BLUETOOTH, asked.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        // granted: asked to make the device visible; accepted for 120 s, the link and the search start
        Intent visible = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, visible.getAction());
        // Result code 120 is the accepted visibility duration. The activity then starts
        // APBTService, and one frame later discovery is running.
        shadowOf(activity).receiveResult(visible, 120, null);
        assertEquals(APBTService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        app.frames(1);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // held now: a tap asks no more
        app.tap(menu.btPanelButtons.get(0));
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void bluetoothPanelListsFoundDevicesAndJoinsTheTappedOne() {
        // Granting these permissions up front means no permission request interrupts the panel.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Loopback link = end();
        link.postStatus("C");
        shadowOf(Looper.getMainLooper()).idle();
        // Once the link reports its status, pregame widget 2 opens the Bluetooth panel (state 6).
        app.tap(menu.pregameWidgets.get(2));
        assertEquals(6, menu.currentState);

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Table two");
        // The found broadcast must list the device by name, and tapping that label passes its
        // address to connect.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        app.frames(2);
        assertEquals("Table two", menu.deviceLabels.get(0).getText());
        app.tap(menu.deviceLabels.get(0));
        assertEquals("00:11:22:33:44:55", link.joined);
    }
}
