/*
 * Replacement-server stub (tests and runs only, not part of the app): /search, the search the app's
 * SearchParse reads. Query: ft = music | artist | album | mv | playlist, key = the keyword (matched
 * case-insensitively inside names, artists, albums, intros), pn = page from 0, rn = items per page.
 * HIT (total for albums) is the number of all matches; the list holds the page's share of them.
 */
package cn.zenrevik.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchHandler extends StubHandler {

    private static final int DEFAULT_PAGE_SIZE = 30;

    public SearchHandler(Catalog catalog) {
        super(catalog);
    }

    @Override
    protected void answer(Request request) throws Exception {
        String ft = request.param("ft", "music");
        String key = request.param("key", "").trim().toLowerCase(Locale.ROOT);
        int pn = Math.max(0, request.intParam("pn", 0));
        int rn = request.intParam("rn", DEFAULT_PAGE_SIZE);
        if (rn <= 0) {
            rn = DEFAULT_PAGE_SIZE;
        }
        String picBase = request.baseUrl() + "/pic/";
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if ("artist".equals(ft)) {
            List<Catalog.Row> found = new ArrayList<Catalog.Row>();
            for (Catalog.Row artist : catalog.table("artists")) {
                if (matches(key, artist.get("name"))) {
                    found.add(artist);
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (Catalog.Row artist : page(found, pn, rn)) {
                list.add(artistItem(artist));
            }
            reply.put("HIT", String.valueOf(found.size()));
            reply.put("BASEPICPATH", picBase);
            reply.put("abslist", list);
        } else if ("album".equals(ft)) {
            List<Catalog.Row> found = new ArrayList<Catalog.Row>();
            for (Catalog.Row album : catalog.table("albums")) {
                if (matches(key, album.get("name"), artistName(album.get("artistid")))) {
                    found.add(album);
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (Catalog.Row album : page(found, pn, rn)) {
                list.add(albumItem(album));
            }
            reply.put("total", String.valueOf(found.size()));
            reply.put("BASEPICPATH", picBase);
            reply.put("albumlist", list);
        } else if ("mv".equals(ft)) {
            List<Catalog.Row> found = new ArrayList<Catalog.Row>();
            for (Catalog.Row mv : catalog.table("mvs")) {
                Catalog.Row song = catalog.find("songs", "rid", mv.get("rid"));
                if (song != null && matches(key, song.get("name"), artistName(song.get("artistid")))) {
                    found.add(mv);
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (Catalog.Row mv : page(found, pn, rn)) {
                list.add(mvItem(mv));
            }
            reply.put("HIT", String.valueOf(found.size()));
            reply.put("BASEPICPATH", picBase);
            reply.put("abslist", list);
        } else if ("playlist".equals(ft)) {
            List<Catalog.Row> found = new ArrayList<Catalog.Row>();
            for (Catalog.Row songList : catalog.table("songlists")) {
                if (matches(key, songList.get("name"), songList.get("intro"))) {
                    found.add(songList);
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (Catalog.Row songList : page(found, pn, rn)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("playlistid", songList.get("id"));
                item.put("name", songList.get("name"));
                item.put("pic", picBase + songList.get("pic"));
                item.put("intro", songList.get("intro"));
                item.put("songnum", String.valueOf(songList.getList("rids", ",").size()));
                list.add(item);
            }
            reply.put("HIT", String.valueOf(found.size()));
            reply.put("abslist", list);
        } else {
            List<Catalog.Row> found = new ArrayList<Catalog.Row>();
            for (Catalog.Row song : catalog.table("songs")) {
                if (matches(key, song.get("name"), artistName(song.get("artistid")), albumName(song.get("albumid")))) {
                    found.add(song);
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (Catalog.Row song : page(found, pn, rn)) {
                list.add(songItem(song));
            }
            reply.put("HIT", String.valueOf(found.size()));
            reply.put("PN", String.valueOf(pn));
            reply.put("RN", String.valueOf(rn));
            reply.put("abslist", list);
        }
        request.sendJson(reply);
    }

    /** An empty keyword matches nothing. */
    private static boolean matches(String key, String... fields) {
        if (key.isEmpty()) {
            return false;
        }
        for (String field : fields) {
            if (field != null && field.toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    private static <T> List<T> page(List<T> all, int pn, int rn) {
        long from = (long) pn * rn;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + rn));
    }

    private String artistName(String artistId) {
        Catalog.Row artist = catalog.find("artists", "id", artistId);
        return artist == null ? "" : artist.get("name");
    }

    private String albumName(String albumId) {
        Catalog.Row album = catalog.find("albums", "id", albumId);
        return album == null ? "" : album.get("name");
    }

    /** A song as the song search lists it. */
    Map<String, Object> songItem(Catalog.Row song) {
        Catalog.Row mv = catalog.find("mvs", "rid", song.get("rid"));
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("MUSICRID", "MUSIC_" + song.get("rid"));
        item.put("SONGNAME", song.get("name"));
        item.put("ARTIST", artistName(song.get("artistid")));
        item.put("ARTISTID", song.get("artistid"));
        item.put("ALBUM", albumName(song.get("albumid")));
        item.put("ALBUMID", song.get("albumid"));
        item.put("FORMAT", song.get("formats"));
        item.put("DURATION", song.get("duration"));
        item.put("TAG", "");
        item.put("MVFLAG", mv == null ? "0" : "1");
        item.put("MVQUALITY", mv == null ? "" : mv.get("quality"));
        item.put("PAY", song.get("pay"));
        return item;
    }

    private Map<String, Object> artistItem(Catalog.Row artist) {
        String id = artist.get("id");
        List<Catalog.Row> songs = catalog.findAll("songs", "artistid", id);
        int mvCount = 0;
        for (Catalog.Row song : songs) {
            if (catalog.find("mvs", "rid", song.get("rid")) != null) {
                mvCount++;
            }
        }
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("ARTISTID", id);
        item.put("ARTIST", artist.get("name"));
        item.put("PICPATH", artist.get("pic"));
        item.put("SONGNUM", String.valueOf(songs.size()));
        item.put("ALBUMNUM", String.valueOf(catalog.findAll("albums", "artistid", id).size()));
        item.put("MVNUM", String.valueOf(mvCount));
        item.put("RADIO_ID", artist.get("radio_id"));
        return item;
    }

    private Map<String, Object> albumItem(Catalog.Row album) {
        List<Catalog.Row> songs = catalog.findAll("songs", "albumid", album.get("id"));
        int pay = 0;
        for (Catalog.Row song : songs) {
            pay = Math.max(pay, song.getInt("pay"));
        }
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("albumid", album.get("id"));
        item.put("artistid", album.get("artistid"));
        item.put("name", album.get("name"));
        item.put("artist", artistName(album.get("artistid")));
        item.put("pic", album.get("pic"));
        item.put("score", album.get("score"));
        item.put("new", "0");
        item.put("pub", album.get("pub"));
        item.put("musiccnt", String.valueOf(songs.size()));
        item.put("company", album.get("company"));
        item.put("PAY", String.valueOf(pay));
        return item;
    }

    private Map<String, Object> mvItem(Catalog.Row mv) {
        Catalog.Row song = catalog.find("songs", "rid", mv.get("rid"));
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("MUSICRID", "MUSIC_" + mv.get("rid"));
        item.put("SONGNAME", song.get("name"));
        item.put("ARTIST", artistName(song.get("artistid")));
        item.put("MVPIC", mv.get("pic"));
        item.put("MVQUALITY", mv.get("quality"));
        item.put("ALBUM", albumName(song.get("albumid")));
        item.put("DURATION", song.get("duration"));
        return item;
    }
}
