/*
 * Replacement-server stub (tests and runs only, not part of the app): the audio files the
 * replacement server offers for a song, made from the song's duration in the catalogue. The lossy
 * qualities are MP3 (MPEG-1 Layer III, mono, 44.1 kHz) at 48, 128 and 320 kbps; a song whose
 * formats list "flac" also has a FLAC file (16-bit mono, 44.1 kHz), reported at 1000 kbps. Each
 * file is silence of the song's length, built frame by frame, so any player decodes it.
 */
package cn.zenrevik.stubserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class AudioFiles {

    private static final int SAMPLE_RATE = 44100;
    private static final int MP3_FRAME_SAMPLES = 1152;
    private static final int FLAC_BLOCK = 4096;
    public static final int FLAC_BITRATE = 1000;

    /** One file of a song. */
    public static final class Resource {
        public final int bitrate;
        public final String format;

        Resource(int bitrate, String format) {
            this.bitrate = bitrate;
            this.format = format;
        }

        /** Its song quality, as the app numbers them: 1 low, 2 high, 3 perfect, 4 lossless. */
        public int quality() {
            return bitrate < 100 ? 1 : bitrate < 256 ? 2 : bitrate < 800 ? 3 : 4;
        }
    }

    private AudioFiles() {
    }

    /** The song's files, lowest quality first. */
    public static List<Resource> resources(Catalog.Row song) {
        List<Resource> list = new ArrayList<Resource>();
        list.add(new Resource(48, "mp3"));
        list.add(new Resource(128, "mp3"));
        list.add(new Resource(320, "mp3"));
        if (song.getList("formats", "\\|").contains("flac")) {
            list.add(new Resource(FLAC_BITRATE, "flac"));
        }
        return list;
    }

    /**
     * The file for an asked quality (1-4): the best one not above it, else the lowest; quality 0
     * (automatic) gets the high one.
     */
    public static Resource pick(Catalog.Row song, int quality) {
        if (quality <= 0) {
            quality = 2;
        }
        List<Resource> list = resources(song);
        Resource found = list.get(0);
        for (Resource r : list) {
            if (r.quality() <= quality) {
                found = r;
            }
        }
        return found;
    }

    /** The file's name under /audio/: "<rid>.<bitrate>.<format>". */
    public static String fileName(Catalog.Row song, Resource r) {
        return song.get("rid") + "." + r.bitrate + "." + r.format;
    }

    /** The resource a file name names, null when the song has no such file. */
    public static Resource parse(Catalog.Row song, String name) {
        for (Resource r : resources(song)) {
            if (fileName(song, r).equals(name)) {
                return r;
            }
        }
        return null;
    }

    public static long size(Catalog.Row song, Resource r) {
        int seconds = song.getInt("duration");
        if ("mp3".equals(r.format)) {
            return (long) mp3Frames(seconds) * mp3FrameSize(r.bitrate);
        }
        return flac(seconds).length;
    }

    public static byte[] bytes(Catalog.Row song, Resource r) {
        int seconds = song.getInt("duration");
        return "mp3".equals(r.format) ? mp3(seconds, r.bitrate) : flac(seconds);
    }

    // ---- MP3: frames of a header and zero side info (no coded data: silence) ----

    private static int mp3Frames(int seconds) {
        return (int) (((long) seconds * SAMPLE_RATE + MP3_FRAME_SAMPLES - 1) / MP3_FRAME_SAMPLES);
    }

    private static int mp3FrameSize(int bitrate) {
        return 144 * bitrate * 1000 / SAMPLE_RATE;
    }

    private static int mp3BitrateIndex(int bitrate) {
        int[] table = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
        for (int i = 1; i < table.length; i++) {
            if (table[i] == bitrate) {
                return i;
            }
        }
        throw new IllegalArgumentException("no MPEG-1 Layer III bitrate " + bitrate);
    }

    static byte[] mp3(int seconds, int bitrate) {
        int frameSize = mp3FrameSize(bitrate);
        int frames = mp3Frames(seconds);
        byte[] data = new byte[frames * frameSize];
        byte b2 = (byte) (mp3BitrateIndex(bitrate) << 4); // 44.1 kHz, no padding
        for (int i = 0; i < frames; i++) {
            int at = i * frameSize;
            data[at] = (byte) 0xFF;
            data[at + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            data[at + 2] = b2;
            data[at + 3] = (byte) 0xC0; // mono
        }
        return data;
    }

    // ---- FLAC: STREAMINFO, then frames of one CONSTANT 0 subframe ----

    static byte[] flac(int seconds) {
        long samples = (long) seconds * SAMPLE_RATE;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('f');
        out.write('L');
        out.write('a');
        out.write('C');
        out.write(0x80); // last metadata block, STREAMINFO
        out.write(0);
        out.write(0);
        out.write(34);
        writeBits(out, FLAC_BLOCK, 2);
        writeBits(out, FLAC_BLOCK, 2);
        writeBits(out, 0, 3); // frame sizes not given
        writeBits(out, 0, 3);
        long packed = ((long) SAMPLE_RATE << 44) | (0L << 41) | (15L << 36) | samples;
        writeBits(out, packed, 8);
        out.write(new byte[16], 0, 16); // no MD5
        long frame = 0;
        for (long done = 0; done < samples; done += FLAC_BLOCK, frame++) {
            int block = (int) Math.min(FLAC_BLOCK, samples - done);
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0xFF);
            f.write(0xF8); // fixed block size
            f.write(block == FLAC_BLOCK ? 0xC9 : 0x79); // 4096 or 16-bit size below; 44.1 kHz
            f.write(0x08); // mono, 16 bits
            writeCodedNumber(f, frame);
            if (block != FLAC_BLOCK) {
                writeBits(f, block - 1, 2);
            }
            f.write(crc8(f.toByteArray()));
            f.write(0x00); // CONSTANT subframe
            f.write(0x00);
            f.write(0x00); // value 0
            byte[] body = f.toByteArray();
            int crc = crc16(body);
            out.write(body, 0, body.length);
            out.write(crc >> 8);
            out.write(crc & 0xFF);
        }
        return out.toByteArray();
    }

    private static void writeBits(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (value >> (8 * i)) & 0xFF);
        }
    }

    /** A frame number as FLAC codes it (the UTF-8 scheme). */
    private static void writeCodedNumber(ByteArrayOutputStream out, long n) {
        if (n < 0x80) {
            out.write((int) n);
            return;
        }
        int extra = n < 0x800 ? 1 : n < 0x10000 ? 2 : n < 0x200000 ? 3 : n < 0x4000000 ? 4 : 5;
        int firstMask = 0xFF << (7 - extra) & 0xFF;
        out.write(firstMask | (int) (n >> (6 * extra)));
        for (int i = extra - 1; i >= 0; i--) {
            out.write(0x80 | (int) (n >> (6 * i)) & 0x3F);
        }
    }

    private static int crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
                crc &= 0xFF;
            }
        }
        return crc;
    }

    private static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1;
                crc &= 0xFFFF;
            }
        }
        return crc;
    }
}
