/*
 * Replacement-server stub (tests and runs only, not part of the app): /audio/<rid>.<bitrate>.<format>,
 * the song files (see AudioFiles). Answers with Content-Length, and honours "Range: bytes=N-" and
 * "bytes=N-M" with 206 and Content-Range (416 past the end).
 */
package cn.zenrevik.stubserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioHandler extends StubHandler {

    private static final Pattern NAME = Pattern.compile("/audio/(\\d+)\\.[^/]+");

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
        request.sendRange("mp3".equals(r.format) ? "audio/mpeg" : "audio/flac", AudioFiles.bytes(song, r));
    }
}
