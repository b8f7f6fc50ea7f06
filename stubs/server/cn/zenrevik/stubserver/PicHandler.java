/*
 * Replacement-server stub (tests and runs only, not part of the app): /pic/<path>, the pictures whose paths the
 * catalogue names (album, artist, song list, MV pictures). Each is a small PNG made from its path: a gradient in a
 * colour of the path's hash, so one path always gives the same picture and different paths differ.
 */
package cn.zenrevik.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class PicHandler extends StubHandler {

    static final int SIZE = 64;

    public PicHandler(Catalog catalog) {
        super(catalog);
    }

    @Override
    protected void answer(Request request) throws Exception {
        String path = request.exchange.getRequestURI().getPath().substring("/pic/".length());
        if (path.isEmpty()) {
            request.sendText(404, "no picture");
            return;
        }
        request.send(200, "image/png", picture(path));
    }

    /** The PNG for a picture path. */
    static byte[] picture(String path) throws IOException {
        int hash = path.hashCode();
        int r = (hash >> 16) & 0xff, g = (hash >> 8) & 0xff, b = hash & 0xff;
        byte[] raw = new byte[SIZE * (SIZE * 3 + 1)];
        int i = 0;
        for (int y = 0; y < SIZE; y++) {
            raw[i++] = 0;
            for (int x = 0; x < SIZE; x++) {
                raw[i++] = (byte) (r * (SIZE + x) / (2 * SIZE));
                raw[i++] = (byte) (g * (SIZE + y) / (2 * SIZE));
                raw[i++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(SIZE);
        h.writeInt(SIZE);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
