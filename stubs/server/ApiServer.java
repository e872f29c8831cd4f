package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's API server: /config answers its settings (an update from new_version,
 * what_new and file, a local file served under /files/), /register a new uid and the tracking_url's
 * query values; received keeps every form posted. Run: java stubs/server/ApiServer.java [port] [key=value ...]
 */
public final class ApiServer {
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    public final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            api.settings.put(pair[0], pair[1]);
        }
        System.out.println("API stand-in on " + api.server.getAddress());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        received.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>()).add(form);
        String file = settings.getOrDefault("file", "");
        if (path.equals("/config")) {
            Map<String, Object> answer = new HashMap<>(settings);
            answer.keySet().removeAll(List.of("new_version", "what_new", "file"));
            if (!file.isEmpty()) {
                answer.put("update", Map.of("version", settings.getOrDefault("new_version", ""),
                        "what_new", settings.getOrDefault("what_new", ""),
                        "url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + Path.of(file).getFileName()));
            }
            reply(exchange, 200, json(answer).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/register")) {
            Map<String, Object> answer = new HashMap<>(parse(URI.create(form.getOrDefault("tracking_url", "")).getRawQuery()));
            answer.put("uid", UUID.randomUUID().toString());
            reply(exchange, 200, json(answer).getBytes(StandardCharsets.UTF_8));
        } else if (!file.isEmpty() && path.equals("/files/" + Path.of(file).getFileName())) {
            reply(exchange, 200, Files.readAllBytes(Path.of(file)));
        } else if (path.equals("/push") || path.equals("/token")) {
            reply(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return values;
        }
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static String json(Map<String, ?> values) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            out.append(out.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':')
                    .append(value instanceof Map ? json((Map<String, ?>) value) : quote(String.valueOf(value)));
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
