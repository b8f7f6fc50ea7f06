package cn.zenrevik.testsupport;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for media: Robolectric's MediaPlayer decodes nothing and asks for each data
 * source's media info; this answers with the duration read from the file itself (WAV, MP3 frames,
 * FLAC stream info), for files, res/raw resources and http urls (fetched).
 */
public final class HostMedia {

    private HostMedia() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                try {
                    byte[] data = read(sourceOf(dataSource));
                    int ms = data == null ? -1 : durationMs(data);
                    return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    private static String sourceOf(DataSource dataSource) throws Exception {
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(dataSource);
    }

    private static byte[] read(String source) throws IOException {
        if (source == null) {
            return null;
        }
        InputStream in;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            in = conn.getInputStream();
        } else if (source.startsWith("android.resource://")) {
            Context context = RuntimeEnvironment.getApplication();
            in = context.getResources().openRawResource(Integer.parseInt(Uri.parse(source).getLastPathSegment()));
        } else {
            String path = source.startsWith("file://") ? Uri.parse(source).getPath() : source;
            if (!new File(path).isFile()) {
                return null;
            }
            in = new FileInputStream(path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The duration in ms, -1 when the format isn't known. */
    static int durationMs(byte[] d) {
        if (d.length >= 12 && tag(d, 0, "RIFF") && tag(d, 8, "WAVE")) {
            return wavMs(d);
        }
        if (d.length >= 42 && tag(d, 0, "fLaC")) {
            // STREAMINFO: sample rate (20 bits) at byte 18, total samples (36 bits) from byte 21
            int rate = ((d[18] & 0xff) << 12) | ((d[19] & 0xff) << 4) | ((d[20] & 0xf0) >> 4);
            long total = ((long) (d[21] & 0x0f) << 32) | ((long) (d[22] & 0xff) << 24)
                    | ((d[23] & 0xff) << 16) | ((d[24] & 0xff) << 8) | (d[25] & 0xff);
            return rate == 0 ? -1 : (int) (total * 1000 / rate);
        }
        return mp3Ms(d);
    }

    private static int wavMs(byte[] d) {
        int pos = 12;
        long byteRate = 0;
        while (pos + 8 <= d.length) {
            long size = le32(d, pos + 4);
            if (tag(d, pos, "fmt ")) {
                byteRate = le32(d, pos + 16);
            } else if (tag(d, pos, "data")) {
                return byteRate == 0 ? -1 : (int) (size * 1000 / byteRate);
            }
            pos += 8 + size + (size & 1);
        }
        return -1;
    }

    private static final int[] MPEG1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000, 0};

    /** Counts the Layer III frames (after an ID3v2 tag). */
    private static int mp3Ms(byte[] d) {
        int pos = 0;
        if (d.length > 10 && tag(d, 0, "ID3")) {
            pos = 10 + (((d[6] & 0x7f) << 21) | ((d[7] & 0x7f) << 14) | ((d[8] & 0x7f) << 7) | (d[9] & 0x7f));
        }
        double seconds = 0;
        int frames = 0;
        while (pos + 4 <= d.length) {
            int h = ((d[pos] & 0xff) << 24) | ((d[pos + 1] & 0xff) << 16) | ((d[pos + 2] & 0xff) << 8) | (d[pos + 3] & 0xff);
            int version = (h >> 19) & 3;       // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
            int layer = (h >> 17) & 3;         // 1 = Layer III
            int bitrateIndex = (h >> 12) & 15;
            int rateIndex = (h >> 10) & 3;
            if ((h & 0xffe00000) != 0xffe00000 || version == 1 || layer != 1 || rateIndex == 3) {
                if (frames > 0) {
                    break;
                }
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int rate = MPEG1_RATES[rateIndex] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
            int kbps = (mpeg1 ? MPEG1_L3_KBPS : MPEG2_L3_KBPS)[bitrateIndex];
            if (kbps == 0) {
                break;
            }
            int samples = mpeg1 ? 1152 : 576;
            int length = samples / 8 * kbps * 1000 / rate + ((h >> 9) & 1);
            seconds += (double) samples / rate;
            frames++;
            pos += length;
        }
        return frames == 0 ? -1 : (int) Math.round(seconds * 1000);
    }

    private static boolean tag(byte[] d, int pos, String tag) {
        for (int i = 0; i < tag.length(); i++) {
            if (pos + i >= d.length || d[pos + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static long le32(byte[] d, int pos) {
        if (pos + 4 > d.length) {
            return 0;
        }
        return (d[pos] & 0xffL) | ((d[pos + 1] & 0xffL) << 8) | ((d[pos + 2] & 0xffL) << 16) | ((d[pos + 3] & 0xffL) << 24);
    }
}
