/*
 * Replacement-server stub (tests and runs only, not part of the app): the lyrics server of LyricsMgrImpl.
 * /lyric?rid=&name=&artist= answers the song's lyrics as word-timed LRCX text ("[ti:..]" tags, then lines
 * "[mm:ss.xx]<start,end>word..." with word times in ms from the line's start), made from data/lyrics.tsv: the lines
 * spread evenly from 5 s to 5 s before the song's end, each line's words evenly over its time. /cover?rid=&name=&artist=
 * answers the picture of the song's album (as /pic/ does). The song is found by rid, else by name and artist name;
 * 404 when there is no such song or it has no lyrics.
 */
package cn.zenrevik.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LyricHandler extends StubHandler {

    private final boolean cover;

    /** cover: answer the song's cover instead of its lyrics. */
    public LyricHandler(Catalog catalog, boolean cover) {
        super(catalog);
        this.cover = cover;
    }

    @Override
    protected void answer(Request request) throws Exception {
        Catalog.Row song = findSong(request);
        if (song == null) {
            request.sendText(404, "no such song");
            return;
        }
        if (cover) {
            Catalog.Row album = catalog.find("albums", "id", song.get("albumid"));
            request.send(200, "image/png", PicHandler.picture(album == null ? "song/" + song.get("rid") : album.get("pic")));
            return;
        }
        Catalog.Row lyrics = catalog.find("lyrics", "rid", song.get("rid"));
        if (lyrics == null) {
            request.sendText(404, "no lyrics");
            return;
        }
        request.send(200, "text/plain; charset=utf-8", lrcx(song, lyrics.getList("lines", "\\|")).getBytes(StandardCharsets.UTF_8));
    }

    private Catalog.Row findSong(Request request) {
        Catalog.Row song = catalog.find("songs", "rid", request.param("rid", ""));
        if (song != null) {
            return song;
        }
        Catalog.Row artist = catalog.find("artists", "name", request.param("artist", ""));
        for (Catalog.Row row : catalog.findAll("songs", "name", request.param("name", ""))) {
            if (artist != null && row.get("artistid").equals(artist.get("id"))) {
                return row;
            }
        }
        return null;
    }

    static String lrcx(Catalog.Row song, List<String> lines) {
        StringBuilder sb = new StringBuilder();
        sb.append("[ti:").append(song.get("name")).append("]\n");
        int start = 5000;
        int span = (song.getInt("duration") * 1000 - 10000) / lines.size();
        for (int i = 0; i < lines.size(); i++) {
            int time = start + i * span;
            sb.append(String.format("[%02d:%02d.%02d]", time / 60000, time / 1000 % 60, time % 1000 / 10));
            List<String> words = words(lines.get(i));
            int wordSpan = span / words.size();
            for (int w = 0; w < words.size(); w++) {
                sb.append('<').append(w * wordSpan).append(',').append((w + 1) * wordSpan).append('>').append(words.get(w));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** The words of a line: space-separated words (the space kept with the word), else each character. */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<String>();
        if (line.contains(" ")) {
            for (String word : line.split("(?<= )")) {
                words.add(word);
            }
        } else {
            for (int i = 0; i < line.length(); i++) {
                words.add(line.substring(i, i + 1));
            }
        }
        return words;
    }
}
