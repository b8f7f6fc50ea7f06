package cn.zenrevik.mod.push;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The server's answer to a heartbeat: header, then (big-endian) server time (int, seconds), poll
 * interval (int), has-message flag (byte), compressed flag (byte, 1 = zlib), message id (int), body
 * length (int) and the body (the message JSON). A message is kept as a file of this object.
 */
public class PushResponseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private PushHeaderData header;
    private int serverTime;
    private int interval;
    private int hasMsg;
    private int compressed;
    private int msgId;
    private byte[] body = new byte[0];

    /** Reads a packet; IOException when it is cut short. */
    public static PushResponseData parse(byte[] data, int length) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, length));
        PushResponseData r = new PushResponseData();
        r.header = PushHeaderData.read(in);
        r.serverTime = in.readInt();
        r.interval = in.readInt();
        r.hasMsg = in.readByte();
        r.compressed = in.readByte();
        r.msgId = in.readInt();
        int bodyLength = in.readInt();
        if (bodyLength < 0 || bodyLength > length) {
            throw new IOException("bad body length " + bodyLength);
        }
        r.body = new byte[bodyLength];
        in.readFully(r.body);
        return r;
    }

    public PushHeaderData getHeader() {
        return header;
    }

    /** Seconds. */
    public int getServerTime() {
        return serverTime;
    }

    public int getInterval() {
        return interval;
    }

    /** 0: no message. */
    public int getHasMsg() {
        return hasMsg;
    }

    /** 1: the body is zlib-compressed. */
    public int getCompressed() {
        return compressed;
    }

    public int getMsgId() {
        return msgId;
    }

    public byte[] getBody() {
        return body;
    }

    /** Keeps this answer as a file (Java serialisation). */
    public void saveTo(String path) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
        try {
            out.writeObject(this);
        } finally {
            out.close();
        }
    }

    public static PushResponseData load(String path) throws IOException, ClassNotFoundException {
        FileInputStream file = new FileInputStream(path);
        try {
            ObjectInputStream in = new ObjectInputStream(file);
            return (PushResponseData) in.readObject();
        } finally {
            file.close();
        }
    }
}
