/*
 * Connects the card screens to the online server over a MessagePack socket. Outgoing traffic is a
 * short packet sent through the socket: a kind code, sometimes followed by a text. Incoming binary
 * frames are decoded in onBinary into a kind and an optional text. They are then handed to post,
 * which runs on the GL thread and calls the matching hook of the current InterstitialScreen. The
 * socket field is the only state: open creates it and close drops it, and both onMessage and a
 * repeated open check whether it is set.
 */
package net.garvilia.game.assopigliatutto.network;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;

import org.msgpack.jackson.dataformat.MessagePackFactory;

import app.cards.InterstitialScreen;
import app.socket.Codes;
import app.socket.MessagePackSocket;
import events.MessageListener;
import net.garvilia.cyririx.network.TCBaseNetworkMessage;
import net.garvilia.game.assopigliatutto.AssoPigliatutto;
import ui.Screen;

/**
 * The online game link (the menu's and the game screen's messageListener): open() joins the online
 * server (the "server" entry of the "online" preferences) and asks for a two-player room (join
 * request 9); onMessage(text) goes to the other player as room data (13); close() leaves. What
 * arrives goes to the current screen on the GL thread: join room (10) is the pairing (onOnlinePaired),
 * room data a text (onNetworkMessage), leave room (12) or the socket closed the link gone (the
 * menu's onOnlineLinkLost, GameScreen.onConnectionLost).
 */
public class OnlineLink implements MessageListener, MessagePackSocket.Listener {
    public final AssoPigliatutto activity;
    /**
     * Jackson mapper over the MessagePack format; onBinary uses it to turn each incoming frame
     * into a List.
     */
    public final ObjectMapper mapper = new ObjectMapper(new MessagePackFactory());
    /**
     * Null while no link is open. open() sets it and close() clears it, so it also keeps a second
     * open() from making a second connection.
     */
    public MessagePackSocket socket = null;

    public OnlineLink(AssoPigliatutto activity) {
        this.activity = activity;
    }

    /** Without a server set nothing opens and the menu's dialog waits to be cancelled. */
    @Override
    public void open() {
        String server = activity.getSharedPreferences("online", Context.MODE_PRIVATE).getString("server", null);
        if (server == null || socket != null)
            return;
        // This link is passed as the socket's listener, so frames and the close event come back to
        // onBinary and onClose.
        socket = new MessagePackSocket(URI.create(server), null, this);
        // queued until the socket is open
        socket.send(Codes.KIND_9);
    }

    @Override
    public void onMessage(String message) {
        // Before open() or after close() the text is dropped without any error.
        if (socket != null)
            socket.send(Codes.KIND_13, message);
    }

    /** The socket's events stop before it closes: the link was left, not lost. */
    @Override
    public void close() {
        if (socket == null)
            return;
        socket.listener = null;
        socket.close();
        // Clearing the field lets a later open() connect again, and until then makes onMessage a
        // no-op.
        socket = null;
    }

    @Override
    public void onBinary(ByteBuffer byteBuffer) {
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        try {
            List<?> packet = mapper.readValue(bytes, List.class);
            // The first element of the decoded list becomes the kind and the second, if there is
            // one, the text. A one-element packet posts a null text.
            post(((Number) packet.get(0)).intValue(), packet.size() > 1 ? (String) packet.get(1) : null);
        } catch (IOException e) {
            // not a packet of the server's: dropped
        }
    }

    @Override
    public void onClose(int code, String msg, boolean remote) {
        // Every close that reaches the listener, remote or local, is reported to the screen
        // through the same path as a leave-room packet.
        post(Codes.KIND_12, null);
    }

    /** A failed connection closes the socket too, which tells the screen. */
    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onOpen() {
    }

    /** The packet's event to the current screen on the GL thread, as the Activity's refresh does. */
    public void post(final int kind, final String text) {
        activity.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The screen is looked up when the event runs, not when it was posted, so a screen
                // switched in between receives it; screens of other types drop it.
                Screen screen = activity.engine.getScreenManager().getCurrentScreen();
                if (!(screen instanceof InterstitialScreen))
                    return;
                InterstitialScreen current = (InterstitialScreen) screen;
                if (kind == Codes.KIND_10) {
                    current.onOnlinePaired();
                } else if (kind == Codes.KIND_13) {
                    current.onNetworkMessage(new TCBaseNetworkMessage(null, text, null));
                } else if (kind == Codes.KIND_12) {
                    // the link gone: the menu goes back to its panel, a match ends
                    current.onOnlineLinkLost();
                    current.onConnectionLost();
                }
            }
        });
    }
}
