/*
 * Replacement-server stub (tests and runs only, not part of the app): /mv/<rid>_<quality>.mp4,
 * the MV files (see MvFiles). Answers with Content-Length, and honours "Range: bytes=N-" and
 * "bytes=N-M" with 206 and Content-Range (416 past the end).
 */
package cn.zenrevik.stubserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MvHandler extends StubHandler {

    private static final Pattern NAME = Pattern.compile("/mv/(\\d+)_(\\w+)\\.mp4");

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
        request.sendRange("video/mp4", MvFiles.bytes(catalog, mv, m.group(2)));
    }
}
