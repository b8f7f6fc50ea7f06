package cn.zenrevik.service.downloader;

import cn.zenrevik.base.bean.Sign;
import cn.zenrevik.base.crypt.Base64Coder;
import cn.zenrevik.base.crypt.KuwoDES;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.service.DownloadProxy.Quality;

/**
 * The song-URL service: the query "type=convert_url&rid=<rid>&quality=<Quality ordinal>" goes,
 * KuwoDES-encrypted and Base64-encoded, after UrlManagerUtils.Host_N (0 lets the server choose).
 * The answer is text, one "key=value" a line: url (the file to fetch and play), format ("mp3"),
 * bitrate (kbps), size (bytes), type (the file type, part of the temp file name) and sig (the
 * file's signature, kept when the song is saved encrypted).
 */
public class SongUrlResult {
    public String url;
    public String format;
    public int bitrate;
    public int size;
    public String fileType;
    private Sign sign;

    public Sign getSign() {
        return sign;
    }

    public static String buildRequestUrl(long rid, Quality quality) {
        String query = "type=convert_url&rid=" + rid + "&quality=" + quality.ordinal();
        byte[] data = query.getBytes();
        byte[] encrypted = KuwoDES.encrypt(data, data.length, KuwoDES.SECRET_KEY, KuwoDES.SECRET_KEY_LENGTH);
        return UrlManagerUtils.Host_N + new String(Base64Coder.encode(encrypted, encrypted.length));
    }

    /**
     * The answer read, or null when it gives no http URL, format or size (the song can't be had).
     */
    public static SongUrlResult parse(String text) {
        if (text == null) {
            return null;
        }
        SongUrlResult result = new SongUrlResult();
        result.sign = new Sign();
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            try {
                if ("url".equals(key)) {
                    result.url = value;
                } else if ("format".equals(key)) {
                    result.format = value.toLowerCase();
                } else if ("bitrate".equals(key)) {
                    result.bitrate = Integer.parseInt(value);
                } else if ("size".equals(key)) {
                    result.size = Integer.parseInt(value);
                } else if ("type".equals(key)) {
                    result.fileType = value;
                } else if ("sig".equals(key)) {
                    result.sign.sig = Long.parseLong(value);
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (result.url == null || !result.url.startsWith("http") || result.format == null
                || result.format.isEmpty() || result.size <= 0) {
            return null;
        }
        if (result.fileType == null || result.fileType.isEmpty()) {
            result.fileType = result.format;
        }
        return result;
    }
}
