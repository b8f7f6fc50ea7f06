/*
 * Replacement-server stub (tests and runs only, not part of the app): /mv/<rid>_<quality>.mp4,
 * the MV files (see MvFiles). Answers with Content-Length, and honours "Range: bytes=N-" and
 * "bytes=N-M" with 206 and Content-Range (416 past the end).
 */
package cn.zenrevik.stubserver;

import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MvHandler extends StubHandler {

    private static final Pattern NAME = Pattern.compile("/mv/(\\d+)_(\\w+)\\.mp4");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public MvHandler(Catalog catalog) {
        super(catalog);
    }

    @Override
    protected void answer(Request request) throws Exception {
        Matcher m = NAME.matcher(request.exchange.getRequestURI().getPath());
        Catalog.Row mv = m.matches() ? catalog.find("mvs", "rid", m.group(1)) : null;
        if (mv == null || !MvFiles.has(mv, m.group(2))) {
            request.sendText(404, "no such file");
            return;
        }
        byte[] data = MvFiles.bytes(catalog, mv, m.group(2));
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
        request.exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        request.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        request.exchange.sendResponseHeaders(code, length);
        OutputStream out = request.exchange.getResponseBody();
        out.write(data, from, length);
        out.close();
    }
}
