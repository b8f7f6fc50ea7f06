/*
 * Replacement-server stub (tests and runs only, not part of the app): /mobi.s, the encrypted-query
 * server (UrlManagerUtils.Host_N). q= is the Base64 of the DES-encrypted query (the app's own key,
 * see KuwoDES); the query's type says what is asked:
 *   type=audio_res&rid=R               the song's files, one a line: "bitrate=..;format=..;size=.."
 *   type=convert_url&rid=R&quality=Q   the file to fetch for the quality (0 = the server's choice),
 *                                      "key=value" lines: url, format, bitrate, size, type, sig;
 *                                      Q 5.. (the MV qualities, MvFiles) gives the MV of the song
 *                                      R in that quality (/mv/, MvHandler)
 * A song charged to play or for VIP users only gets no URL (this stand-in answers as for an unpaid
 * user); nor does an unknown rid.
 */
package cn.zenrevik.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class MobiHandler extends StubHandler {

    private static final byte[] KEY = "zenrevik".getBytes(StandardCharsets.US_ASCII);
    /** Pay bits of a song that is not played without paying: charged to play, VIP only. */
    private static final int PAY_PLAY_BLOCKED = 0x1 | 0x8;

    public MobiHandler(Catalog catalog) {
        super(catalog);
    }

    @Override
    protected void answer(Request request) throws Exception {
        Map<String, String> query = decrypt(request.rawParam("q"));
        if (query == null) {
            request.sendText(400, "bad query");
            return;
        }
        String type = query.get("type");
        Catalog.Row song = catalog.find("songs", "rid", String.valueOf(query.get("rid")));
        if ("audio_res".equals(type)) {
            StringBuilder sb = new StringBuilder();
            if (song != null) {
                for (AudioFiles.Resource r : AudioFiles.resources(song)) {
                    sb.append("bitrate=").append(r.bitrate).append(";format=").append(r.format)
                            .append(";size=").append(AudioFiles.size(song, r)).append('\n');
                }
            }
            request.sendText(200, sb.toString());
        } else if ("convert_url".equals(type)) {
            String mvLabel = MvFiles.label(parseInt(query.get("quality")));
            if (mvLabel != null) {
                answerMv(request, query.get("rid"), mvLabel);
                return;
            }
            if (song == null || (song.getInt("pay") & PAY_PLAY_BLOCKED) != 0) {
                request.sendText(200, "error=not available\n");
                return;
            }
            int quality = 0;
            try {
                quality = Integer.parseInt(String.valueOf(query.get("quality")));
            } catch (NumberFormatException e) {
                // the server's choice
            }
            AudioFiles.Resource r = AudioFiles.pick(song, quality);
            String name = AudioFiles.fileName(song, r);
            CRC32 sig = new CRC32();
            sig.update(name.getBytes(StandardCharsets.UTF_8));
            request.sendText(200, "url=" + request.baseUrl() + "/audio/" + name + "\n"
                    + "format=" + r.format + "\n"
                    + "bitrate=" + r.bitrate + "\n"
                    + "size=" + AudioFiles.size(song, r) + "\n"
                    + "type=std\n"
                    + "sig=" + sig.getValue() + "\n");
        } else {
            request.sendText(404, "unknown type");
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An MV's file in the quality, "key=value" lines as for a song; none for an MV not offered in it. */
    private void answerMv(Request request, String rid, String label) throws Exception {
        Catalog.Row mv = catalog.find("mvs", "rid", String.valueOf(rid));
        if (!MvFiles.has(mv, label)) {
            request.sendText(200, "error=not available\n");
            return;
        }
        String name = MvFiles.fileName(mv, label);
        CRC32 sig = new CRC32();
        sig.update(name.getBytes(StandardCharsets.UTF_8));
        request.sendText(200, "url=" + request.baseUrl() + "/mv/" + name + "\n"
                + "format=mp4\n"
                + "bitrate=" + MvFiles.bitrate(label) + "\n"
                + "size=" + MvFiles.bytes(catalog, mv, label).length + "\n"
                + "type=mp4\n"
                + "sig=" + sig.getValue() + "\n");
    }

    /** The query's parameters, null when q can't be read. */
    static Map<String, String> decrypt(String q) {
        if (q == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
            String text = new String(cipher.doFinal(Base64.getDecoder().decode(q)), StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            return params;
        } catch (Exception e) {
            return null;
        }
    }
}
