/*
 * Sends line-based text messages over NIO socket channels between one hosting side and the sides
 * that join it. The blocking accept, connect and read loops each run on their own thread and only
 * post numbered messages to the service's handler, and the service then calls the matching method
 * here on its worker thread. The clients list is shared by those threads. read adds each channel
 * before its reader starts and closeClient removes it. stop closes channels without removing them,
 * and release later empties the list.
 */
package bluetooth;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

import net.garvilia.cyririx.network.TCBaseConnectionService;

/**
 * Socket transport of TCBaseConnectionService. The group owner listens on the push controller's
 * port (startServer) and the other side connects to it (requestHostConnection). Each text
 * message is one line; every line read is posted to the service as 1008 with the text under
 * "DATA". The service's worker thread runs every method here except the readers.
 */
public class SocketTransport {

    public TCBaseConnectionService service = null;
    public PushController push = null;
    /**
     * Set only after a successful bind, so a non-null value marks this side as the host, which
     * receiveData checks.
     */
    public ServerSocketChannel server = null;
    /**
     * Copy-on-write, so the worker thread can loop over it while reader threads add or remove
     * channels; each loop sees a snapshot.
     */
    public CopyOnWriteArrayList<SocketChannel> clients = new CopyOnWriteArrayList<>();

    public SocketTransport(TCBaseConnectionService service, PushController push) {
        this.service = service;
        this.push = push;
    }

    /**
     * The handler message carries the channel as its obj. The text goes into a Bundle under DATA
     * only when data is non-null, so 2002, 1006 and 1007 carry no bundle.
     */
    public void post(int what, SocketChannel channel, String data) {
        Message msg = service.getHandler().obtainMessage(what, channel);
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putString("DATA", data);
            msg.setData(bundle);
        }
        service.getHandler().sendMessage(msg);
    }

    /**
     * 1001: hosts the game; each client accepted is posted as 2002.
     */
    public void startServer() {
        final ServerSocketChannel listening;
        try {
            listening = ServerSocketChannel.open();
        } catch (IOException e) {
            Log.d(TCBaseConnectionService.logTag, "host failed: " + e.getMessage());
            return;
        }
        // Opening and binding are tried separately so that a failed bind can still close the
        // channel that was opened.
        try {
            listening.bind(new InetSocketAddress(push.port));
        } catch (IOException e) {
            Log.d(TCBaseConnectionService.logTag, "host failed: " + e.getMessage());
            close(listening);
            return;
        }
        server = listening;
        // The accept loop blocks on this thread and ends only with an IOException, for example
        // when stop closes the listening channel.
        new Thread(() -> {
            try {
                while (true) post(2002, listening.accept(), null);
            } catch (IOException e) {
                Log.d(TCBaseConnectionService.logTag, "host closed: " + e.getMessage());
            }
        }).start();
    }

    /**
     * 1002: joins the host at this address; the open channel is posted as 1006. Both ends learn of
     * their link at about the same time, so the host may not listen yet: ten tries, 0.5 s apart.
     */
    public void requestHostConnection(String address) {
        new Thread(() -> {
            // Attempt 10 returns before sleeping, so a join that keeps failing gives up after ten
            // connects and nine 0.5 s pauses, about 4.5 s of waiting.
            for (int attempt = 1; ; attempt++) {
                try {
                    post(1006, SocketChannel.open(new InetSocketAddress(address, push.port)), null);
                    return;
                } catch (IOException e) {
                    Log.d(TCBaseConnectionService.logTag, "join failed: " + e.getMessage());
                    if (attempt == 10) return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    /**
     * 2002: a client joined the host.
     */
    public void acceptClient(SocketChannel channel) {
        read(channel);
    }

    /**
     * 1006: this side joined the host.
     */
    public void connectClient(SocketChannel channel) {
        read(channel);
    }

    /**
     * 1007: the channel's reader reached its end; the channel is dropped. One still held was closed
     * by the other end: the current screen hears the link lost ("L"), as from the Bluetooth link.
     */
    public void closeClient(SocketChannel channel) {
        // remove is true only while the channel is still listed; once release has emptied the
        // list, no lost link is reported.
        if (clients.remove(channel)) {
            Module.post(service.application.getEngine(), screen -> screen.onConnectionState("L"));
        }
        close(channel);
    }

    /**
     * 1005: sends one message to every joined end.
     */
    public void sendToClients(String message) {
        // A failed write is only logged, so one broken channel does not stop delivery to the
        // others.
        for (SocketChannel channel : clients) write(channel, message);
    }

    /**
     * 1008: the host passes a client's message on to the other clients.
     */
    public void receiveData(SocketChannel from, String message) {
        // Only the host relays, because server is null on a joining side. Example: with clients A,
        // B and C, a line from A is written to B and C.
        if (server == null) return;
        for (SocketChannel channel : clients) {
            if (channel != from) write(channel, message);
        }
    }

    /**
     * Listing the channel before its reader starts makes it a target of sendToClients and
     * receiveData at once.
     */
    public void read(final SocketChannel channel) {
        clients.add(channel);
        new Thread(() -> {
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            try {
                // Bytes are gathered until a newline and only then decoded as UTF-8, so a
                // character split across two reads stays whole. Example: reads of "hi\ny" and then
                // "o\n" post "hi" and then "yo". read returns -1 at end of stream, which ends the
                // loop, and bytes after the last newline are then never posted.
                while (channel.read(buffer) >= 0) {
                    buffer.flip();
                    while (buffer.hasRemaining()) {
                        byte b = buffer.get();
                        if (b != '\n') {
                            line.write(b);
                            continue;
                        }
                        post(1008, channel, line.toString(StandardCharsets.UTF_8.name()));
                        line.reset();
                    }
                    // Every byte was consumed above, so clear only readies the buffer for the next
                    // read.
                    buffer.clear();
                }
            } catch (IOException e) {
                Log.d(TCBaseConnectionService.logTag, "read ended: " + e.getMessage());
            }
            // Reached after both end of stream and a read failure, so every reader posts 1007 once
            // as it ends.
            post(1007, channel, null);
        }).start();
    }

    public void write(SocketChannel channel, String message) {
        // A message that itself holds a newline arrives at the other end as several lines.
        ByteBuffer buffer = ByteBuffer.wrap((message + "\n").getBytes(StandardCharsets.UTF_8));
        // write may take only part of the buffer, so the loop repeats until every byte is sent.
        try {
            while (buffer.hasRemaining()) channel.write(buffer);
        } catch (IOException e) {
            Log.d(TCBaseConnectionService.logTag, "write failed: " + e.getMessage());
        }
    }

    /**
     * Accepts any Channel so that it closes both the listening channel and socket channels; a
     * failure is only logged.
     */
    public void close(java.nio.channels.Channel channel) {
        try {
            channel.close();
        } catch (IOException e) {
            Log.d(TCBaseConnectionService.logTag, "close: " + e.getMessage());
        }
    }

    /**
     * Closes the host and every channel.
     */
    public void stop() {
        if (server != null) close(server);
        // Channels stay in clients here; their readers then end and post 1007.
        for (SocketChannel channel : clients) close(channel);
    }

    /**
     * Dropping server stops relaying in receiveData. Emptying clients means a 1007 handled
     * afterwards finds its channel gone and reports no lost link.
     */
    public void release() {
        server = null;
        clients.clear();
    }
}
