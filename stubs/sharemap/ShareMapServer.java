package sharemap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the share-map server behind com.raltalin.gotracker.api.api.DefaultApi, which can't
 * be had here. A small HTTP server on this machine: POST /pub/share keeps the posted points under a
 * new id and answers {"link": "<its address>/map/<id>"}; a GET on that link returns the points.
 */
public class ShareMapServer {

    private final HttpServer server;
    private final Map<String, String> maps = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    /** Starts serving on 127.0.0.1 at port (0 picks a free one). */
    public ShareMapServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pub/share", this::share);
        server.createContext("/map/", this::show);
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void share(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "text/plain", "POST only");
            return;
        }
        String points = "";
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            if (pair.startsWith("points=")) {
                points = URLDecoder.decode(pair.substring("points=".length()), "UTF-8");
            }
        }
        String id = String.valueOf(lastId.incrementAndGet());
        maps.put(id, points);
        answer(exchange, 200, "application/json", "{\"link\": \"" + getAddress() + "/map/" + id + "\"}");
    }

    private void show(HttpExchange exchange) throws IOException {
        String points = maps.get(exchange.getRequestURI().getPath().substring("/map/".length()));
        if (points == null) {
            answer(exchange, 404, "text/plain", "No such map");
        } else {
            answer(exchange, 200, "text/plain; charset=utf-8", points);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
