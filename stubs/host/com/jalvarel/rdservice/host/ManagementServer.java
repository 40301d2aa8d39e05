/*
 * Stand-in for the device management server that the native SDK talks to through the app: a plain
 * HTTP server on this machine's loopback interface, on the HTTP port that the app's requests use.
 * It records each request, answers 200 with an optional command (UPGRADE, DESTROY, SYNC_TIME),
 * or a configured error. When it is asked to act as a proxy, it wants the proxy credentials.
 */
package com.jalvarel.rdservice.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ManagementServer implements AutoCloseable {
    public static final int HTTP_PORT = 80;

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String uri;
        public final String body;
        public final String serial;
        public final String proxyAuthorization;

        Request(String method, String uri, String body, String serial, String proxyAuthorization) {
            this.method = method;
            this.uri = uri;
            this.body = body;
            this.serial = serial;
            this.proxyAuthorization = proxyAuthorization;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private volatile String answer = "{\"status\": \"OK\"}";
    private volatile int status = 200;
    private volatile String proxyCredentials;

    public ManagementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ManagementServer start() throws IOException {
        return new ManagementServer(HTTP_PORT);
    }

    /** The next answers carry this command and its details (a JSON fragment, or null). */
    public void command(String command, String details) {
        answer = "{\"status\": \"OK\", \"command\": \"" + command + "\"" + (details == null ? "" : ", " + details) + "}";
        status = 200;
    }

    public void fail(int status, String body) {
        this.status = status;
        this.answer = body;
    }

    /** Acts as a proxy that wants these credentials ("user:password"). */
    public void requireProxyCredentials(String userAndPassword) {
        proxyCredentials = "Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String authorization = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
        if (proxyCredentials != null && !proxyCredentials.equals(authorization)) {
            exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
            exchange.sendResponseHeaders(407, -1);
            exchange.close();
            return;
        }
        requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body,
                exchange.getRequestHeaders().getFirst("X-Device-Serial"), authorization));
        byte[] answerBytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answerBytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answerBytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
