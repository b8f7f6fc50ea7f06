package cn.zenrevik.mod.push;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends a heartbeat over a TCP connection and reads one answer packet (header, then as many bytes
 * as the header's length says).
 */
public class PushTCPClient {

    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_PACKET = 64 * 1024;

    public static PushResponseData send(byte[] data, String host, int port) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write(data);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[PushHeaderData.SIZE];
            in.readFully(header);
            int length = ByteUtil.toInt(new byte[]{header[6], header[7], header[8], header[9]});
            if (length < 0 || length > MAX_PACKET) {
                throw new IOException("bad packet length " + length);
            }
            byte[] rest = new byte[length];
            in.readFully(rest);
            ByteArrayOutputStream all = new ByteArrayOutputStream(header.length + length);
            all.write(header);
            all.write(rest);
            return PushResponseData.parse(all.toByteArray(), all.size());
        } finally {
            socket.close();
        }
    }
}
