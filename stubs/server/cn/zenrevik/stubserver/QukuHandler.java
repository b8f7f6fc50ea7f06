/*
 * Replacement-server stub (tests and runs only, not part of the app): the music library server of OnlineTask,
 * RadioMgrImpl and FetchHotWordsRunner, computed from data/library.tsv and the catalogue tables.
 *   /quku/area?id=&pn=&rn=       a tab of the library (148 music, 71 radio, 138 VIP): its sections (library.tsv)
 *   /quku/paylib?id=&pn=&rn=     the pay library
 *   /quku/list?id=&digest=&pn=&rn=  the songs of a song list, or (digest 7) the MVs of an MV list
 *   /quku/musics?key=artist|album&id=&pn=&rn=  the songs of an artist or album
 *   /quku/radio?cid=             a radio channel's songs (XML)
 *   /quku/hotword                the hot words, one a line: the artists, then the songs found in the most lists
 * Library answers are the JSON ResultParser reads: {"BASEPICPATH", "baseinfo": item, "sections": [{"type", "name",
 * "total", "list": [item...]}]}; each section lists its page pn of rn items and tells its total. An unknown list,
 * artist or album gives no sections.
 */
package cn.zenrevik.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QukuHandler extends StubHandler {

    private static final int DEFAULT_PAGE_SIZE = 30;
    static final String DIGEST_SONGLIST = "8";
    static final String DIGEST_MVLIST = "7";
    static final String DIGEST_ALBUM = "13";
    static final String DIGEST_ARTIST = "4";
    static final String DIGEST_RADIO = "9";

    public QukuHandler(Catalog catalog) {
        super(catalog);
    }

    @Override
    protected void answer(Request request) throws Exception {
        String path = request.exchange.getRequestURI().getPath();
        String what = path.substring(path.lastIndexOf('/') + 1);
        if ("radio".equals(what)) {
            answerRadio(request);
            return;
        }
        if ("hotword".equals(what)) {
            request.sendText(200, join(hotWords(), "\n"));
            return;
        }
        int pn = Math.max(0, request.intParam("pn", 0));
        int rn = request.intParam("rn", DEFAULT_PAGE_SIZE);
        if (rn <= 0) {
            rn = DEFAULT_PAGE_SIZE;
        }
        String picBase = request.baseUrl() + "/pic/";
        String id = request.param("id", "");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("BASEPICPATH", picBase);
        List<Object> sections = new ArrayList<Object>();
        if ("area".equals(what) || "paylib".equals(what)) {
            for (Catalog.Row row : catalog.findAll("library", "page", what)) {
                if (row.get("id").equals(id)) {
                    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                    for (String ref : row.getList("items", ",")) {
                        items.addAll(items(ref));
                    }
                    sections.add(section("list", row.get("section"), items, pn, rn));
                }
            }
        } else if ("list".equals(what) && DIGEST_MVLIST.equals(request.param("digest", ""))) {
            Catalog.Row mvList = catalog.find("mvlists", "id", id);
            if (mvList != null) {
                reply.put("baseinfo", item("mvlist", mvList));
                List<Map<String, Object>> mvs = new ArrayList<Map<String, Object>>();
                for (String rid : mvList.getList("rids", ",")) {
                    Catalog.Row mv = catalog.find("mvs", "rid", rid);
                    if (mv != null) {
                        mvs.add(mvItem(mv));
                    }
                }
                sections.add(section("mv", mvList.get("name"), mvs, pn, rn));
            }
        } else if ("list".equals(what)) {
            Catalog.Row songList = catalog.find("songlists", "id", id);
            if (songList != null) {
                reply.put("baseinfo", item("songlist", songList));
                List<Map<String, Object>> songs = new ArrayList<Map<String, Object>>();
                for (String rid : songList.getList("rids", ",")) {
                    Catalog.Row song = catalog.find("songs", "rid", rid);
                    if (song != null) {
                        songs.add(songItem(song));
                    }
                }
                sections.add(section("music", songList.get("name"), songs, pn, rn));
            }
        } else if ("musics".equals(what)) {
            String key = request.param("key", "");
            String kind = "album".equals(key) ? "album" : "artist";
            Catalog.Row owner = catalog.find(kind + "s", "id", id);
            if (owner != null) {
                reply.put("baseinfo", item(kind, owner));
                List<Map<String, Object>> songs = new ArrayList<Map<String, Object>>();
                for (Catalog.Row song : catalog.findAll("songs", kind + "id", id)) {
                    songs.add(songItem(song));
                }
                sections.add(section("music", owner.get("name"), songs, pn, rn));
            }
        } else {
            request.sendText(404, "no such page");
            return;
        }
        reply.put("sections", sections);
        request.sendJson(reply);
    }

    /** The items a library.tsv reference names: "kind:id" or "kind:*". */
    private List<Map<String, Object>> items(String ref) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        int colon = ref.indexOf(':');
        String kind = ref.substring(0, colon);
        String id = ref.substring(colon + 1);
        for (Catalog.Row row : catalog.table(kind + "s")) {
            if ("*".equals(id) || row.get("id").equals(id)) {
                items.add(item(kind, row));
            }
        }
        return items;
    }

    private static Map<String, Object> section(String type, String name, List<Map<String, Object>> all, int pn, int rn) {
        Map<String, Object> section = new LinkedHashMap<String, Object>();
        section.put("type", type);
        section.put("name", name);
        section.put("total", all.size());
        long from = (long) pn * rn;
        List<Map<String, Object>> page = from >= all.size() ? new ArrayList<Map<String, Object>>()
                : all.subList((int) from, (int) Math.min(all.size(), from + rn));
        section.put("list", page);
        return section;
    }

    /** A song list, album, artist, radio channel or MV list. */
    private Map<String, Object> item(String kind, Catalog.Row row) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("kind", kind);
        item.put("id", row.get("id"));
        item.put("name", row.get("name"));
        item.put("pic", row.get("pic"));
        if ("songlist".equals(kind)) {
            item.put("intro", row.get("intro"));
            item.put("digest", DIGEST_SONGLIST);
        } else if ("mvlist".equals(kind)) {
            item.put("digest", DIGEST_MVLIST);
        } else if ("radio".equals(kind)) {
            item.put("cid", row.getInt("id"));
            item.put("digest", DIGEST_RADIO);
        } else if ("album".equals(kind)) {
            List<Catalog.Row> songs = catalog.findAll("songs", "albumid", row.get("id"));
            int pay = 0;
            for (Catalog.Row song : songs) {
                pay = Math.max(pay, song.getInt("pay"));
            }
            item.put("intro", row.get("company") + " " + row.get("pub"));
            item.put("artist", artistName(row.get("artistid")));
            item.put("artistid", row.get("artistid"));
            item.put("pub", row.get("pub"));
            item.put("company", row.get("company"));
            item.put("musiccnt", String.valueOf(songs.size()));
            item.put("score", row.get("score"));
            item.put("pay", pay);
            item.put("digest", DIGEST_ALBUM);
        } else if ("artist".equals(kind)) {
            List<Catalog.Row> songs = catalog.findAll("songs", "artistid", row.get("id"));
            int mvCount = 0;
            for (Catalog.Row song : songs) {
                if (catalog.find("mvs", "rid", song.get("rid")) != null) {
                    mvCount++;
                }
            }
            item.put("musiccnt", String.valueOf(songs.size()));
            item.put("albumcnt", String.valueOf(catalog.findAll("albums", "artistid", row.get("id")).size()));
            item.put("mvcnt", String.valueOf(mvCount));
            item.put("radioid", row.get("radio_id"));
            item.put("digest", DIGEST_ARTIST);
        }
        return item;
    }

    private Map<String, Object> songItem(Catalog.Row song) {
        Catalog.Row mv = catalog.find("mvs", "rid", song.get("rid"));
        Catalog.Row album = catalog.find("albums", "id", song.get("albumid"));
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("kind", "music");
        item.put("id", song.get("rid"));
        item.put("rid", song.getInt("rid"));
        item.put("name", song.get("name"));
        item.put("artist", artistName(song.get("artistid")));
        item.put("album", album == null ? "" : album.get("name"));
        item.put("pic", album == null ? "" : album.get("pic"));
        item.put("duration", song.getInt("duration"));
        item.put("pay", song.getInt("pay"));
        item.put("format", song.get("formats"));
        item.put("mvflag", mv == null ? "0" : "1");
        item.put("mvquality", mv == null ? "" : mv.get("quality"));
        return item;
    }

    private Map<String, Object> mvItem(Catalog.Row mv) {
        Catalog.Row song = catalog.find("songs", "rid", mv.get("rid"));
        Map<String, Object> item = songItem(song);
        item.put("kind", "mv");
        item.put("pic", mv.get("pic"));
        return item;
    }

    private String artistName(String artistId) {
        Catalog.Row artist = catalog.find("artists", "id", artistId);
        return artist == null ? "" : artist.get("name");
    }

    /** A channel's songs as RadioXmlParser reads them. */
    private void answerRadio(Request request) throws Exception {
        Catalog.Row radio = catalog.find("radios", "id", request.param("cid", ""));
        if (radio == null) {
            request.sendText(404, "no such radio");
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        xml.append("<radio cid=\"").append(radio.get("id")).append("\" name=\"").append(escape(radio.get("name"))).append("\">\n");
        for (String rid : radio.getList("rids", ",")) {
            Catalog.Row song = catalog.find("songs", "rid", rid);
            if (song == null) {
                continue;
            }
            Catalog.Row album = catalog.find("albums", "id", song.get("albumid"));
            xml.append("<music rid=\"").append(rid)
                    .append("\" name=\"").append(escape(song.get("name")))
                    .append("\" artist=\"").append(escape(artistName(song.get("artistid"))))
                    .append("\" album=\"").append(escape(album == null ? "" : album.get("name")))
                    .append("\" duration=\"").append(song.get("duration"))
                    .append("\" pay=\"").append(song.get("pay"))
                    .append("\" mv=\"").append(catalog.find("mvs", "rid", rid) == null ? "0" : "1")
                    .append("\"/>\n");
        }
        xml.append("</radio>\n");
        request.send(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The artists' names, then the songs' names, the songs in the most song lists and channels first. */
    private List<String> hotWords() {
        List<String> words = new ArrayList<String>();
        for (Catalog.Row artist : catalog.table("artists")) {
            words.add(artist.get("name"));
        }
        final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
        for (String table : new String[]{"songlists", "radios"}) {
            for (Catalog.Row row : catalog.table(table)) {
                for (String rid : row.getList("rids", ",")) {
                    Integer n = count.get(rid);
                    count.put(rid, n == null ? 1 : n + 1);
                }
            }
        }
        List<Catalog.Row> songs = new ArrayList<Catalog.Row>(catalog.table("songs"));
        Collections.sort(songs, new Comparator<Catalog.Row>() {
            @Override
            public int compare(Catalog.Row a, Catalog.Row b) {
                return number(count.get(b.get("rid"))) - number(count.get(a.get("rid")));
            }
        });
        for (Catalog.Row song : songs) {
            if (!words.contains(song.get("name"))) {
                words.add(song.get("name"));
            }
        }
        return words;
    }

    private static int number(Integer n) {
        return n == null ? 0 : n;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String join(List<String> words, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (sb.length() > 0) {
                sb.append(sep);
            }
            sb.append(word);
        }
        return sb.toString();
    }
}
