/*
 * Part of the stand-in servers (stubs/server): a plain HTTP server on loopback (the JDK's), any free port, that
 * records each request (path and form/query parameters) and answers what answer() computes: a JSONObject as JSON,
 * a String as a web page, bytes as a PNG image, null as 404.
 */
package com.weltania.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LoopbackServer {

    /** 收到的请求(路径和参数)，按顺序 */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @SuppressWarnings("unchecked")
    public <T extends LoopbackServer> T start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return (T) this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    protected abstract Object answer(String path, Map<String, String> params) throws Exception;

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = read(exchange.getRequestBody());
            params.putAll(type.startsWith("multipart/form-data") ? multipart(type, body)
                    : parse(new String(body, StandardCharsets.UTF_8)));
            requests.add(path + " " + params);
            Object answer;
            synchronized (this) {
                answer = answer(path, params);
            }
            if (answer instanceof byte[]) {
                reply(exchange, 200, "image/png", (byte[]) answer);
            } else if (answer instanceof String) {
                reply(exchange, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        String.valueOf(answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ex) {
            try {
                reply(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    protected static JSONObject ok(String msg, Object data) throws Exception {
        return new JSONObject().put("code", 1).put("msg", msg).put("data", data)
                .put("time", System.currentTimeMillis() / 1000);
    }

    protected static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", 0).put("msg", msg).put("time", System.currentTimeMillis() / 1000);
    }

    private static Map<String, String> parse(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                // the first value counts (as a servlet's getParameter): the SDK appends its common params last
                params.putIfAbsent(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** A multipart form (a file upload): its text fields, and each file's bytes as an ISO-8859-1 string. */
    private static Map<String, String> multipart(String type, byte[] body) {
        Map<String, String> params = new HashMap<>();
        String form = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : form.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split > 0 && name.find()) {
                String value = part.substring(split + 4, part.length() - 2);
                params.put(name.group(1), part.substring(0, split).contains("filename=") ? value
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] read(InputStream input) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = input.read(buffer)) != -1; ) {
            output.write(buffer, 0, len);
        }
        return output.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
