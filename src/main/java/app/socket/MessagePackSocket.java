/*
 * A WebSocket client that starts connecting as soon as it is built, encodes outgoing packets as
 * MessagePack arrays, and forwards lifecycle events and binary frames to an optional listener.
 * Packets sent before the socket opens wait in a queue that onOpen flushes, in order, before it
 * notifies the listener. send and onOpen share one lock, so queuing and flushing don't interleave.
 */
package app.socket;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import org.msgpack.jackson.dataformat.MessagePackFactory;

public class MessagePackSocket extends WebSocketClient {
    public static final int BUFFER_SIZE = 10_000;
    public ObjectMapper mapper;
    public Listener listener;
    public LinkedList<Object[]> pending = new LinkedList<>();

    public MessagePackSocket(URI serverUri, Map<String, String> headers, Listener listener) {
        super(serverUri, new Draft_6455(), headers, BUFFER_SIZE);

        this.listener = listener;
        // The Jackson mapper uses the MessagePack factory, so writeValueAsBytes produces
        // MessagePack bytes instead of JSON.
        this.mapper = new ObjectMapper(new MessagePackFactory());
        // The listener and mapper are set before this call because callbacks can start arriving on
        // the library's own thread once connecting begins.
        connect();
    }

    @Override
    public void onClose(int code, String msg, boolean remote) {
        if (listener != null)
            listener.onClose(code, msg, remote);
    }

    @Override
    public void onError(Exception e) {
        if (listener != null)
            listener.onError(e);
    }

    @Override
    public void onMessage(String message) {
        // accept messages only in binary format.
    }

    @Override
    public void onMessage(ByteBuffer byteBuffer) {
        if (listener != null)
            listener.onBinary(byteBuffer);
    }

    @Override
    public synchronized void onOpen(ServerHandshake handshake) {
        // flush packets queued while the socket was not yet open
        if (pending.size() > 0) {
            for (Object[] packet : pending) {
                send(packet);
            }
            pending.clear();
        }

        if (listener != null)
            listener.onOpen();
    }

    public synchronized void send(Object... packet) {
        if (isOpen()) {
            try {
                // The varargs array is written as one MessagePack array; for example, send(1, "a")
                // becomes a two-element array.
                byte[] serialized = this.mapper.writeValueAsBytes(packet);
                // A byte[] argument selects the library's binary send overload, not this varargs
                // method.
                send(serialized);

            } catch (Exception e) {
                // Serialization or send failures go to the listener and are not thrown to the
                // caller.
                onError(e);
            }
        } else {
            pending.add(packet);
        }
    }

    public interface Listener {
        void onOpen();

        void onError(Exception e);

        void onClose(int code, String msg, boolean remote);

        void onBinary(ByteBuffer byteBuffer);
    }
}
