/**
 * Stands in for the online game server that the app's online link
 * (net.garvilia.game.assopigliatutto.network.OnlineLink) joins, which cannot be had: a WebSocket
 * server on 127.0.0.1 that takes the link's MessagePack packets (app.socket.Codes). A join
 * request (9) waits for a second one; then both players get join room (10) and are the two
 * players of a room. Each room-data packet (13) goes to the other player unchanged; when a
 * player's socket closes, the other one gets leave room (12). No game logic. Started with the
 * port as argument (none: a free one), it prints the address that the "server" entry of the
 * app's "online" preferences takes.
 */
package gameserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.msgpack.jackson.dataformat.MessagePackFactory;

import app.socket.Codes;

public class OnlineGameServer extends WebSocketServer {
    public final ObjectMapper mapper = new ObjectMapper(new MessagePackFactory());
    /** The player who asked to join and waits for a second one, or null. */
    public volatile WebSocket waiting = null;
    /** Each player in a room, with the other player of the room. */
    public final HashMap<WebSocket, WebSocket> rooms = new HashMap<>();
    /** The address the app is pointed at, known once the server listens. */
    public volatile String url = null;

    public OnlineGameServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    public static void main(String[] args) {
        new OnlineGameServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
    }

    @Override
    public void onStart() {
        url = "ws://127.0.0.1:" + getPort();
        System.out.println("online game server: " + url);
    }

    /** The rooms are kept under their own lock: stop() holds the server's while sockets close. */
    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        int kind;
        try {
            kind = ((Number) mapper.readValue(bytes, List.class).get(0)).intValue();
        } catch (IOException e) {
            return;
        }
        synchronized (rooms) {
            if (kind == Codes.KIND_9 && waiting == null && !rooms.containsKey(conn)) {
                waiting = conn;
            } else if (kind == Codes.KIND_9 && waiting != conn && !rooms.containsKey(conn)) {
                rooms.put(conn, waiting);
                rooms.put(waiting, conn);
                waiting = null;
                for (WebSocket player : new WebSocket[] {conn, rooms.get(conn)})
                    player.send(pack(Codes.KIND_10));
            } else if (kind == Codes.KIND_13 && rooms.containsKey(conn)) {
                rooms.get(conn).send(bytes);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (rooms) {
            if (waiting == conn)
                waiting = null;
            WebSocket other = rooms.remove(conn);
            if (other != null) {
                rooms.remove(other);
                // both may be leaving at once
                if (other.isOpen())
                    other.send(pack(Codes.KIND_12));
            }
        }
    }

    public byte[] pack(int kind) {
        try {
            return mapper.writeValueAsBytes(new Object[] {kind});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    /** The link sends MessagePack only. */
    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
    }
}
