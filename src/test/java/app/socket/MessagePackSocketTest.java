/*
 * Starts a WebSocketServer on a free loopback port. Its binary handler decodes a MessagePack
 * array, adds the array's second and third elements and replies with ["sum", total]. A
 * MessagePackSocket then sends ["add", 2, 3] and the test waits for the reply. Setup blocks on a
 * latch until the server has started, answers pass from the client's thread to the test thread
 * through a blocking queue, and the server is stopped after each test.
 */
package app.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.robolectric.RobolectricTestRunner;

/**
 * A websocket server on 127.0.0.1 adds the two numbers of each MessagePack array it gets and
 * answers with the sum, also as MessagePack. MessagePack reads android.os.Build when it finds it,
 * so the test runs on Robolectric's Android.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePackSocketTest {

    /**
     * Jackson with the MessagePack factory reads and writes MessagePack bytes; both the server
     * thread and the test thread use it.
     */
    public final ObjectMapper mapper = new ObjectMapper(new MessagePackFactory());
    /**
     * Counted down once in onStart; startServer waits on it so no client connects before the
     * server listens.
     */
    public final CountDownLatch started = new CountDownLatch(1);
    public WebSocketServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later with getPort.
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                try {
                    // The buffer's remaining bytes are copied out because readValue takes a byte
                    // array.
                    byte[] bytes = new byte[message.remaining()];
                    message.get(bytes);
                    List<?> packet = mapper.readValue(bytes, List.class);
                    // For the packet ["add", 2, 3], index 0 is the name and 2 + 3 = 5 is sent back
                    // as ["sum", 5].
                    int sum = ((Number) packet.get(1)).intValue() + ((Number) packet.get(2)).intValue();
                    conn.send(mapper.writeValueAsBytes(new Object[] {"sum", sum}));
                } catch (Exception e) {
                    // onMessage cannot throw checked exceptions, so a failure is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.start();
        // Setup fails if the server has not started within five seconds.
        assertTrue(started.await(5, TimeUnit.SECONDS));
    }

    @After
    public void stopServer() throws Exception {
        // Waits at most 1000 ms for the connections to close.
        server.stop(1000);
    }

    @Test
    public void sendsMessagePackAndGetsTheAnswer() throws Exception {
        // Answers arrive on the client's thread; the queue hands them over to the test thread.
        LinkedBlockingQueue<ByteBuffer> answers = new LinkedBlockingQueue<>();
        MessagePackSocket socket = new MessagePackSocket(new URI("ws://127.0.0.1:" + server.getPort()), null,
                new MessagePackSocket.Listener() {
                    @Override
                    public void onOpen() {
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onClose(int code, String msg, boolean remote) {
                    }

                    @Override
                    public void onBinary(ByteBuffer byteBuffer) {
                        answers.add(byteBuffer);
                    }
                });
        // Sent at once, before the handshake is done: the packet waits and goes out on open.
        socket.send("add", 2, 3);

        ByteBuffer answer = answers.poll(5, TimeUnit.SECONDS);
        byte[] bytes = new byte[answer.remaining()];
        answer.get(bytes);
        // Small MessagePack integers decode as Integer, so the decoded list equals ["sum", 5].
        assertEquals(Arrays.asList("sum", 5), mapper.readValue(bytes, List.class));
        // The packet held back before the handshake has gone out and left the queue.
        assertTrue(socket.pending.isEmpty());
        // Closes the client and waits until the close has finished.
        socket.closeBlocking();
    }
}
