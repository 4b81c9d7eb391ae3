package com.draletor.DraleTor.net.http.signin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the map provider's sign-in and HTTP API, which can't be had: a small HTTP server
 * on 127.0.0.1 that always refuses a token, and, having issued none, answers every request, the
 * sign-in's included, with code 170405 (token expired). It keeps the requests it was sent.
 * Point the client at it with {@code ApiUrls.baseUrl = standIn.url()}.
 */
public class SignInStandIn {
    private static final byte[] REFUSAL = "{\"code\":170405,\"data\":null}".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private SignInStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts it on the given port of 127.0.0.1 (0 for any free port). */
    public static SignInStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SignInStandIn standIn = new SignInStandIn(server);
        server.createContext("/", exchange -> {
            standIn.requests.add(exchange.getRequestURI().toString());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, REFUSAL.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(REFUSAL);
            }
        });
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The path and query of each request it was sent, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }
}
