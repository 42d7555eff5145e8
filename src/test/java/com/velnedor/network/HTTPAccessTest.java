package com.velnedor.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HTTPAccessTest {
    private HttpServer server;
    private HTTPAccess access;

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lines", exchange -> answer(exchange, "first\nsecond"));
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answer(exchange, "late");
        });
        server.createContext("/echo", exchange -> answer(exchange,
                exchange.getRequestURI().getQuery() + "\n" + exchange.getRequestHeaders().getFirst("X-Token")));
        server.start();
        access = new HTTPAccess("127.0.0.1", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void openAndReceiveReturnTheBodyLines() {
        access.open("/lines");
        assertEquals(51001, access.getMessageID());
        assertEquals("\nfirst\nsecond", access.receive());

        List<String> lines = new ArrayList<>();
        access.open("/lines");
        access.receive(lines);
        assertEquals(List.of("first", "second"), lines);
    }

    @Test
    public void submitAndSubmitAndReceiveSendTheirParametersAndHeaders() {
        access.submit("/echo", "a=1");
        assertEquals(HTTPAccess.SUBMIT_SUCCESS, access.getMessageID());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t-42");
        List<String> lines = new ArrayList<>();
        access.submitAndReceive("/echo", "b=2", headers, lines);
        assertEquals(51001, access.getMessageID());
        assertEquals(List.of("b=2", "t-42"), lines);

        access.setReadTimeout(300);
        access.submit("/slow", null);
        assertEquals(51007, access.getMessageID());
    }

    @Test
    public void emptyIPAndClosedPortAreReported() throws IOException {
        HTTPAccess noIP = new HTTPAccess("");
        noIP.open("/lines");
        assertEquals(HTTPAccess.SERVER_IP_EMPTY, noIP.getMessageID());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HTTPAccess closed = new HTTPAccess("127.0.0.1", String.valueOf(closedPort));
        closed.submit("/lines", null);
        assertEquals(51003, closed.getMessageID());
    }
}
