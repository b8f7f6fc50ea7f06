/*
 * Replacement-server stub (tests and runs only, not part of the app): /audio/<rid>.<bitrate>.<format>,
 * the song files (see AudioFiles). Answers with Content-Length, and honours "Range: bytes=N-" and
 * "bytes=N-M" with 206 and Content-Range (416 past the end). A test may hold a song's answers after
 * their first block until it releases them (a slow network).
 */
package cn.zenrevik.stubserver;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioHandler extends StubHandler {

    private static final Pattern NAME = Pattern.compile("/audio/(\\d+)\\.[^/]+");

    /** The rids whose answers are held (a test-only switch). */
    private final Set<String> held = new HashSet<String>();

    public AudioHandler(Catalog catalog) {
        super(catalog);
    }

    public synchronized void hold(long rid) {
        held.add(String.valueOf(rid));
    }

    public synchronized void release() {
        held.clear();
        notifyAll();
    }

    private synchronized void waitWhileHeld(String rid) {
        try {
            while (held.contains(rid)) {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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
        final String rid = m.group(1);
        request.sendRange("mp3".equals(r.format) ? "audio/mpeg" : "audio/flac", AudioFiles.bytes(song, r),
                new Runnable() {
                    @Override
                    public void run() {
                        waitWhileHeld(rid);
                    }
                });
    }
}
