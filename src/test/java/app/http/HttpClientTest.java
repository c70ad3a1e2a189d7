/*
 * Runs HttpClient against a real HttpServer on an ephemeral loopback port, started before and
 * stopped after each test. The handlers answer fixed texts or echo the request. The tests check
 * the returned body, the method and body sent, and how HttpStatusException carries the status and
 * any error body.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A local HTTP server on 127.0.0.1: /greeting answers a text, /echo answers the request body,
 * /missing answers 404 without a body and /broken answers 500 with one.
 */
public class HttpClientTest {

    public HttpServer server;
    public String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base after start;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The text has a line break and spaces at both ends, so the expected "helloworld" shows
        // that get trims each line and joins the lines with nothing between them.
        server.createContext("/greeting", exchange -> answer(exchange, 200, "hello \n world "));
        server.createContext("/echo", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Answers METHOD:body, so one assertion covers both the verb and the payload.
                answer(exchange, 200, exchange.getRequestMethod() + ":" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends no body at all, which is the case where the exception message
            // must be empty.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/broken", exchange -> answer(exchange, 500, "try later"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for exchanges, freeing the port before the next
        // test's server starts.
        server.stop(0);
    }

    public static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters, so the declared length matches what is
        // written.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void getJoinsTheTrimmedLines() throws Exception {
        assertEquals("helloworld", HttpClient.get(base + "/greeting"));
    }

    @Test
    public void postSendsTheBody() throws Exception {
        assertEquals("POST:{\"appId\":\"asso\"}", HttpClient.sendRequestWithBody(base + "/echo", "POST",
                Collections.singletonMap("Content-Type", "application/json"), "{\"appId\":\"asso\"}"));
    }

    @Test
    public void errorWithoutBodyReportsItsStatus() throws Exception {
        try {
            HttpClient.get(base + "/missing");
            fail();
        } catch (HttpClient.HttpStatusException e) {
            assertEquals(404, e.statusCode);
            // With no body the message is the empty string, not null.
            assertEquals("", e.getMessage());
        }
    }

    @Test
    public void errorBodyBecomesTheMessage() throws Exception {
        try {
            HttpClient.sendRequest(base + "/broken", "GET");
            fail();
        } catch (HttpClient.HttpStatusException e) {
            assertEquals(500, e.statusCode);
            assertEquals("try later", e.getMessage());
        }
    }
}
