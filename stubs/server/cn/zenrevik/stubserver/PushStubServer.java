/*
 * Replacement-server stub (tests and runs only, not part of the app): the push server, a plain stand-in
 * on UDP (loopback) speaking the app's push framing (mod.push PushHeaderData/PushHeartData/
 * PushResponseData). Every heartbeat is answered: server time, poll interval, and the newest message
 * given to send() whose id is above the heartbeat's last message id (else "no message"). Started by
 * tests on the port of the app's server_host setting (the HTTP stand-in uses that port on TCP only).
 *
 * Packets, big-endian: header = magic short 17305, version short, command short, length int (bytes after
 * the header). Heartbeat body: state int, user id int, 4 shorts, last message id int, version[16],
 * package[32], product[32], model[32]. Answer body: server time int (s), interval int (s), has-message
 * byte, compressed byte (0), message id int, body length int, body (UTF-8 JSON).
 */
package cn.zenrevik.stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PushStubServer {

    public static final short MAGIC = 17305;
    public static final int INTERVAL_SECONDS = 60;

    /** What one heartbeat carried. */
    public static class Heartbeat {
        public final int userId;
        public final int lastMsgId;
        public final String model;

        Heartbeat(int userId, int lastMsgId, String model) {
            this.userId = userId;
            this.lastMsgId = lastMsgId;
            this.model = model;
        }
    }

    private final DatagramSocket socket;
    private final List<Heartbeat> heartbeats = new ArrayList<Heartbeat>();
    private int messageId;
    private String messageJson;

    private PushStubServer(int port) throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "push-stub");
        t.setDaemon(true);
        t.start();
    }

    /** Listens on UDP port (0: a free one) of loopback. */
    public static PushStubServer start(int port) throws SocketException {
        return new PushStubServer(port);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The message (its JSON, as PushHandler reads it) sent to the clients not yet past id. */
    public synchronized void send(int id, String json) {
        messageId = id;
        messageJson = json;
    }

    public synchronized List<Heartbeat> heartbeats() {
        return new ArrayList<Heartbeat>(heartbeats);
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[64 * 1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                byte[] answer = answer(packet.getData(), packet.getLength());
                if (answer != null) {
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed, or a broken packet: go on with the next one
            }
        }
    }

    private byte[] answer(byte[] data, int length) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, length));
        if (in.readShort() != MAGIC) {
            return null;
        }
        in.readShort();
        in.readShort();
        in.readInt();
        in.readInt();
        int userId = in.readInt();
        in.skipBytes(8);
        int lastMsgId = in.readInt();
        in.skipBytes(16 + 32 + 32);
        byte[] model = new byte[32];
        in.readFully(model);
        String modelText = new String(model, StandardCharsets.UTF_8).replace("\0", "");
        int id;
        String json;
        synchronized (this) {
            heartbeats.add(new Heartbeat(userId, lastMsgId, modelText));
            id = messageId;
            json = messageJson;
        }
        boolean hasMsg = json != null && id > lastMsgId;
        byte[] body = hasMsg ? json.getBytes(StandardCharsets.UTF_8) : new byte[0];

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(MAGIC);
        out.writeShort(0);
        out.writeShort(2);
        out.writeInt(4 + 4 + 1 + 1 + 4 + 4 + body.length);
        out.writeInt((int) (System.currentTimeMillis() / 1000));
        out.writeInt(INTERVAL_SECONDS);
        out.writeByte(hasMsg ? 1 : 0);
        out.writeByte(0);
        out.writeInt(hasMsg ? id : 0);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
        return bytes.toByteArray();
    }
}
