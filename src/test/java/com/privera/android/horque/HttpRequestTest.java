/*
 * Tests NativeBindings.HTTPSendJSONRequest against a real JDK HttpServer on a free loopback port,
 * with ShadowNativeBindings standing in for the native side. Each request reports back through
 * recorded HTTPPostData and HTTPPostComplete calls, which the helpers search by request id. The
 * /ok handler stores what it received in a shared field for the test thread to check, and /fail
 * always answers 500 with no body.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Robolectric runs the test so that the shadow registered for NativeBindings answers its natives
 * in place of the library.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    /**
     * The handler writes this on the server's own thread and the test reads it afterwards, so it
     * is held in an AtomicReference rather than a plain field.
     */
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // The calls list is static and outlives each test, so it is emptied before each test;
        // otherwise an earlier test's records could match a later test's request id.
        ShadowNativeBindings.calls.clear();
        // Port 0 lets the system pick a free port, and url() reads back the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            received.set(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("X-Team") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"pong\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/fail", exchange -> {
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Waits for the request's HTTPPostComplete and gives its arguments. */
    private static List<Object> completion(long id) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, which is about 10 seconds, so a completion recorded
        // after the call returns is still found.
        for (int i = 0; i < 200; i++) {
            for (List<Object> call : ShadowNativeBindings.calls) {
                // The id is boxed to a Long, and the shadow records request_id as a Long, so
                // equals matches; an int id would never match.
                if (call.get(0).equals("HTTPPostComplete") && call.get(1).equals(id)) {
                    // A record holds the name, then the id, success and response, so entries 2 and
                    // 3 give [success, code], for example [true, 200].
                    return call.subList(2, 4);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no HTTPPostComplete for " + id);
    }

    /**
     * Joins every HTTPPostData chunk for the id in the order recorded, so a response body
     * delivered in several pieces compares as one string.
     */
    private static String posted(long id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (List<Object> call : ShadowNativeBindings.calls) {
            if (call.get(0).equals("HTTPPostData") && call.get(1).equals(id)) {
                out.writeBytes((byte[]) call.get(2));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void postReachesTheServerAndTheResponseReachesNative() throws Exception {
        NativeBindings.HTTPSendJSONRequest(1L, url("/ok"), "{\"ping\":1}", "application/json", null,
                new String[] {"X-Team", "team-7"});
        assertEquals(Arrays.asList(true, 200), completion(1L));
        assertEquals("POST application/json team-7 {\"ping\":1}", received.get());
        assertEquals("{\"pong\":true}", posted(1L));

        // Here bytes are given, so the server receives "raw" and not the string body, and a null
        // header array leaves X-Team unset, which the handler prints as "null".
        NativeBindings.HTTPSendJSONRequest(2L, url("/ok"), "ignored", "application/octet-stream",
                "raw".getBytes(StandardCharsets.UTF_8), null);
        assertEquals(Arrays.asList(true, 200), completion(2L));
        assertEquals("POST application/octet-stream null raw", received.get());
    }

    @Test
    public void serverErrorAndRefusedConnectionCompleteUnsuccessfully() throws Exception {
        NativeBindings.HTTPSendJSONRequest(3L, url("/fail"), "{}", "application/json", null, null);
        assertEquals(Arrays.asList(false, 500), completion(3L));

        // Binds a port and then closes the socket, so nothing listens there and the request is
        // refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        NativeBindings.HTTPSendJSONRequest(4L, "http://127.0.0.1:" + closedPort + "/", "{}", "application/json", null, null);
        // A refused connection completes as unsuccessful with code 0, since no HTTP status was
        // ever received.
        assertEquals(Arrays.asList(false, 0), completion(4L));
    }
}
