/*
 * Replacement-server stub (tests and runs only, not part of the app): the cloud list store. It keeps
 * each user's lists in memory and applies the command lines the app's CloudHelp writes, POSTed to
 * /cloudlist/sync?uid=N, one per line:
 *   name=A;pid=0;ver=3;type=GENERAL;op=ADD|UPDATE|DEL|CHECK;tmpid=12;data=5,9[;sig=...]
 * The answer is blocks of "key=value" lines (what the app's CloudListData parses), separated by an
 * empty line: one block per command (cliop = the command, opret = OK, SAME, CHANGED or NOTEXIST), then
 * one block with cliop=GET for every list of the user that no command named. An UPDATE of a default
 * list (type other than GENERAL) that the user doesn't have here yet makes it. Blocks that carry a
 * list's content have one "info=songrid:..,pay:..,duration:..,mvflag:..,mvquality:..,fpay:..,album:..,
 * name:..,artist:.." line per song, filled from the catalogue.
 * A list's signature is the hashCode of its rids joined by ",", as the app computes it.
 */
package cn.zenrevik.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudListHandler extends StubHandler {

    /** One list of one user. */
    static class CloudList {
        long pid;
        String name;
        String type;
        int version;
        List<String> rids = new ArrayList<String>();

        String signature() {
            return String.valueOf(String.join(",", rids).hashCode());
        }
    }

    /** uid -> pid -> list, in the order the lists were made. */
    private final Map<Integer, LinkedHashMap<Long, CloudList>> users = new HashMap<Integer, LinkedHashMap<Long, CloudList>>();
    private long nextPid = 1;

    public CloudListHandler(Catalog catalog) {
        super(catalog);
    }

    @Override
    protected void answer(Request request) throws Exception {
        int uid = request.intParam("uid", 0);
        if (uid <= 0) {
            request.sendText(403, "no user");
            return;
        }
        String body = new String(request.body(), StandardCharsets.UTF_8);
        request.sendText(200, sync(uid, body));
    }

    synchronized String sync(int uid, String body) {
        LinkedHashMap<Long, CloudList> lists = users.get(uid);
        if (lists == null) {
            lists = new LinkedHashMap<Long, CloudList>();
            users.put(uid, lists);
        }
        StringBuilder out = new StringBuilder();
        Set<Long> named = new HashSet<Long>();
        for (String line : body.split("\r?\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            Map<String, String> cmd = parseCommand(line);
            String op = value(cmd, "op");
            long pid = parseLong(value(cmd, "pid"));
            String type = value(cmd, "type");
            CloudList l = pid != 0 ? lists.get(pid) : findByType(lists, type);
            String ret;
            boolean withSongs = false;
            if ("ADD".equals(op) || ("UPDATE".equals(op) && l == null && !"GENERAL".equals(type))) {
                l = new CloudList();
                l.pid = nextPid++;
                l.type = type;
                l.name = value(cmd, "name");
                l.version = 1;
                l.rids = rids(value(cmd, "data"));
                lists.put(l.pid, l);
                ret = "OK";
            } else if (l == null) {
                ret = "NOTEXIST";
            } else if ("UPDATE".equals(op)) {
                l.name = value(cmd, "name");
                l.rids = rids(value(cmd, "data"));
                l.version++;
                ret = "OK";
            } else if ("DEL".equals(op)) {
                lists.remove(l.pid);
                ret = "OK";
            } else if ("CHECK".equals(op)) {
                boolean same = l.version == (int) parseLong(value(cmd, "ver")) && l.signature().equals(value(cmd, "sig"));
                ret = same ? "SAME" : "CHANGED";
                withSongs = !same;
            } else {
                ret = "NOTEXIST";
            }
            if (l != null) {
                named.add(l.pid);
            }
            out.append("cliop=").append(op).append("\r\n");
            out.append("opret=").append(ret).append("\r\n");
            out.append("tmpid=").append(value(cmd, "tmpid")).append("\r\n");
            if (l != null && !"DEL".equals(op)) {
                appendList(out, l, withSongs);
            } else {
                out.append("pid=").append(pid).append("\r\n");
            }
            out.append("\r\n");
        }
        for (CloudList l : lists.values()) {
            if (!named.contains(l.pid)) {
                out.append("cliop=GET\r\nopret=OK\r\n");
                appendList(out, l, true);
                out.append("\r\n");
            }
        }
        return out.toString();
    }

    private void appendList(StringBuilder out, CloudList l, boolean withSongs) {
        out.append("pid=").append(l.pid).append("\r\n");
        out.append("name=").append(l.name).append("\r\n");
        out.append("type=").append(l.type).append("\r\n");
        out.append("ver=").append(l.version).append("\r\n");
        if (!withSongs) {
            return;
        }
        for (String rid : l.rids) {
            Catalog.Row song = catalog.find("songs", "rid", rid);
            out.append("info=songrid:").append(rid);
            if (song != null) {
                Catalog.Row album = catalog.find("albums", "id", song.get("albumid"));
                Catalog.Row artist = catalog.find("artists", "id", song.get("artistid"));
                Catalog.Row mv = catalog.find("mvs", "rid", rid);
                out.append(",pay:").append(song.get("pay"));
                out.append(",duration:").append(song.get("duration"));
                out.append(",mvflag:").append(mv == null ? 0 : 1);
                out.append(",mvquality:").append(mv == null ? "" : mv.get("quality"));
                out.append(",fpay:0");
                out.append(",album:").append(clean(album == null ? "" : album.get("name")));
                out.append(",name:").append(clean(song.get("name")));
                out.append(",artist:").append(clean(artist == null ? "" : artist.get("name")));
            }
            out.append("\r\n");
        }
    }

    private static CloudList findByType(Map<Long, CloudList> lists, String type) {
        if ("GENERAL".equals(type)) {
            return null;
        }
        for (CloudList l : lists.values()) {
            if (l.type.equals(type)) {
                return l;
            }
        }
        return null;
    }

    /** "a=1;b=2" -> {a:1, b:2}; a value runs to the next ";". */
    private static Map<String, String> parseCommand(String line) {
        Map<String, String> cmd = new HashMap<String, String>();
        for (String part : line.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                cmd.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return cmd;
    }

    private static String value(Map<String, String> cmd, String key) {
        String v = cmd.get(key);
        return v == null ? "" : v;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> rids(String data) {
        List<String> rids = new ArrayList<String>();
        for (String rid : data.split(",")) {
            if (!rid.trim().isEmpty()) {
                rids.add(rid.trim());
            }
        }
        return rids;
    }

    /** Values are comma-separated in an info line, so commas in names become spaces. */
    private static String clean(String s) {
        return s == null ? "" : s.replace(',', ' ').replace('\r', ' ').replace('\n', ' ');
    }
}
