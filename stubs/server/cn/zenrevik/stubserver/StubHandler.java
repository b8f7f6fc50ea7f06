/*
 * Replacement-server stub (tests and runs only, not part of the app): base of the replacement server's
 * handlers, one per path. A handler reads the query through Request and answers through its send methods;
 * an exception becomes a 500 answer.
 */
package cn.zenrevik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StubHandler implements HttpHandler {

    /** One request and its answer. */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /** The bytes a held answer sends before it waits. */
    public static final int HOLD_BLOCK = 16384;

    public static class Request {
        public final HttpExchange exchange;
        private final Map<String, String> params = new LinkedHashMap<String, String>();
        private final Map<String, String> rawParams = new LinkedHashMap<String, String>();

        Request(HttpExchange exchange) throws UnsupportedEncodingException {
            this.exchange = exchange;
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    rawParams.put(name, value);
                    params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        }

        /** A query parameter, url-decoded; def when absent. */
        public String param(String name, String def) {
            String value = params.get(name);
            return value == null ? def : value;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name, ""));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A query parameter as sent (not url-decoded), null when absent. */
        public String rawParam(String name) {
            return rawParams.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() throws IOException {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        /** "http://host:port" as the client reached this server: the base of the urls it hands out. */
        public String baseUrl() {
            String host = header("Host");
            if (host == null) {
                host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            }
            return "http://" + host;
        }

        public void send(int code, String contentType, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }

        public void sendJson(Object value) throws IOException {
            send(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public void sendText(int code, String text) throws IOException {
            send(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** A file's bytes, with Content-Length, and the part a "Range: bytes=from-[to]" asks for (206; 416 past the end). */
        public void sendRange(String contentType, byte[] data) throws IOException {
            sendRange(contentType, data, null);
        }

        /** As sendRange(contentType, data); with hold, the body stops after its first block until hold returns. */
        public void sendRange(String contentType, byte[] data, Runnable hold) throws IOException {
            int from = 0;
            int to = data.length - 1;
            int code = 200;
            String range = header("Range");
            Matcher rm = range == null ? null : RANGE.matcher(range.trim());
            if (rm != null && rm.matches()) {
                from = Integer.parseInt(rm.group(1));
                if (!rm.group(2).isEmpty()) {
                    to = Math.min(to, Integer.parseInt(rm.group(2)));
                }
                if (from >= data.length || from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    sendText(416, "");
                    return;
                }
                code = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
            int length = to - from + 1;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            }
            exchange.sendResponseHeaders(code, head ? -1 : length);
            if (!head) {
                OutputStream out = exchange.getResponseBody();
                int first = hold == null ? length : Math.min(length, HOLD_BLOCK);
                out.write(data, from, first);
                if (hold != null) {
                    out.flush();
                    hold.run();
                }
                out.write(data, from + first, length - first);
                out.close();
            }
        }
    }

    protected final Catalog catalog;

    protected StubHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    protected abstract void answer(Request request) throws Exception;

    @Override
    public final void handle(HttpExchange exchange) throws IOException {
        try {
            answer(new Request(exchange));
        } catch (Exception e) {
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }
}
