/*
 * Replacement-server stub (tests and runs only, not part of the app): the MV files of the
 * catalogue's MVs (data/mvs.tsv), made on demand and small: an MP4 header (ftyp, moov with the
 * song's duration in mvhd) and a short mdat of bytes made from the MV's id and quality.
 */
package cn.zenrevik.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class MvFiles {

    /** DownloadProxy.Quality ordinals of the MV qualities, with their labels and bitrates. */
    public static final int FIRST_MV_QUALITY = 5;
    private static final String[] LABELS = {"MP4", "MP4L", "MP4HV", "MP4UL", "MP4BD"};
    private static final int[] KBPS = {800, 400, 1500, 200, 3000};
    /** Bytes of media data per quality step: MP4 64 KiB, MP4L 32 KiB... */
    private static final int[] DATA_SIZE = {65536, 32768, 131072, 16384, 262144};

    private MvFiles() {
    }

    /** The label of a quality ordinal (5 "MP4", 6 "MP4L"...), null for another. */
    public static String label(int quality) {
        int i = quality - FIRST_MV_QUALITY;
        return i >= 0 && i < LABELS.length ? LABELS[i] : null;
    }

    public static int bitrate(String label) {
        return KBPS[indexOf(label)];
    }

    /** Whether the MV (a row of mvs) is offered in this quality. */
    public static boolean has(Catalog.Row mv, String label) {
        return mv != null && label != null && mv.getList("quality", "\\|").contains(label);
    }

    public static String fileName(Catalog.Row mv, String label) {
        return mv.get("rid") + "_" + label + ".mp4";
    }

    public static byte[] bytes(Catalog catalog, Catalog.Row mv, String label) {
        Catalog.Row song = catalog.find("songs", "rid", mv.get("rid"));
        int seconds = song == null ? 60 : song.getInt("duration");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer ftyp = ByteBuffer.allocate(24);
        ftyp.putInt(24).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200).put(ascii("isom")).put(ascii("mp41"));
        out.write(ftyp.array(), 0, 24);
        ByteBuffer moov = ByteBuffer.allocate(116);
        moov.putInt(116).put(ascii("moov"));
        moov.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0);
        moov.putInt(1000).putInt(seconds * 1000).putInt(0x00010000).putShort((short) 0x0100);
        moov.put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix) {
            moov.putInt(v);
        }
        moov.put(new byte[24]).putInt(2);
        out.write(moov.array(), 0, 116);
        int size = DATA_SIZE[indexOf(label)];
        ByteBuffer mdat = ByteBuffer.allocate(8 + size);
        mdat.putInt(8 + size).put(ascii("mdat"));
        long seed = Long.parseLong(mv.get("rid")) * 31 + indexOf(label);
        for (int i = 0; i < size; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            mdat.put((byte) (seed >>> 56));
        }
        out.write(mdat.array(), 0, 8 + size);
        return out.toByteArray();
    }

    private static int indexOf(String label) {
        for (int i = 0; i < LABELS.length; i++) {
            if (LABELS[i].equals(label)) {
                return i;
            }
        }
        throw new IllegalArgumentException(label);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
