package cn.zenrevik.mod.push;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends a heartbeat as one UDP datagram and reads the server's answer datagram.
 */
public class PushUDPClient {

    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_PACKET = 64 * 1024;

    /** The answer; IOException when none comes within 10 s or it is cut short. */
    public static PushResponseData send(byte[] data, String host, int port) throws IOException {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(TIMEOUT_MS);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            byte[] buf = new byte[MAX_PACKET];
            DatagramPacket answer = new DatagramPacket(buf, buf.length);
            socket.receive(answer);
            return PushResponseData.parse(answer.getData(), answer.getLength());
        } finally {
            socket.close();
        }
    }
}
