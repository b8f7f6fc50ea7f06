/*
 * Replacement-server stub (tests and runs only, not part of the app): /audio/<rid>.<bitrate>.<format>,
 * the song files (see AudioFiles). Answers with Content-Length, and honours "Range: bytes=N-" and
 * "bytes=N-M" with 206 and Content-Range (416 past the end).
 */
package cn.zenrevik.stubserver;

import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioHandler extends StubHandler {

    private static final Pattern NAME = Pattern.compile("/audio/(\\d+)\\.[^/]+");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public AudioHandler(Catalog catalog) {
        super(catalog);
    }

    @Override
    protected void answer(Request request) throws Exception {
        String path = request.exchange.getRequestURI().getPath();
        Matcher m = NAME.matcher(path);
        Catalog.Row song = m.matches() ? catalog.find("songs", "rid", m.group(1)) : null;
        AudioFiles.Resource r = song == null ? null
                : AudioFiles.parse(song, path.substring("/audio/".length()));
        if (r == null) {
            request.sendText(404, "no such file");
            return;
        }
        byte[] data = AudioFiles.bytes(song, r);
        int from = 0;
        int to = data.length - 1;
        int code = 200;
        String range = request.header("Range");
        Matcher rm = range == null ? null : RANGE.matcher(range.trim());
        if (rm != null && rm.matches()) {
            from = Integer.parseInt(rm.group(1));
            if (!rm.group(2).isEmpty()) {
                to = Math.min(to, Integer.parseInt(rm.group(2)));
            }
            if (from >= data.length || from > to) {
                request.exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                request.sendText(416, "");
                return;
            }
            code = 206;
            request.exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + to + "/" + data.length);
        }
        int length = to - from + 1;
        request.exchange.getResponseHeaders().set("Content-Type", "mp3".equals(r.format) ? "audio/mpeg" : "audio/flac");
        request.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(request.exchange.getRequestMethod());
        if (head) {
            request.exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
        }
        request.exchange.sendResponseHeaders(code, head ? -1 : length);
        if (!head) {
            OutputStream out = request.exchange.getResponseBody();
            out.write(data, from, length);
            out.close();
        }
    }
}
