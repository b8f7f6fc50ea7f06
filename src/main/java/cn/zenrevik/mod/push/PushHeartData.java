package cn.zenrevik.mod.push;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The heartbeat the client sends: header, then (big-endian) state (int), user id (int), OS type,
 * client type and two flags (shorts), last message id (int), then app version (16 bytes), package
 * (32), product (32) and device model (32), each zero-padded or cut to its width.
 */
public class PushHeartData {

    private static final int VERSION_SIZE = 16;
    private static final int NAME_SIZE = 32;
    private static final int LENGTH = 4 + 4 + 2 * 4 + 4 + VERSION_SIZE + 3 * NAME_SIZE;

    private PushHeaderData header;
    private int state;
    private int userId;
    private short osType;
    private short clientType;
    private short flag1;
    private short flag2;
    private int lastMsgId;
    private byte[] version = new byte[0];
    private byte[] apkName = new byte[0];
    private byte[] product = new byte[0];
    private byte[] model = new byte[0];

    /** The bytes after the header (the header's length field). */
    public static int getLength() {
        return LENGTH;
    }

    public void setHeader(PushHeaderData header) {
        this.header = header;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setOsType(short osType) {
        this.osType = osType;
    }

    public void setClientType(short clientType) {
        this.clientType = clientType;
    }

    public void setFlag1(short flag1) {
        this.flag1 = flag1;
    }

    public void setFlag2(short flag2) {
        this.flag2 = flag2;
    }

    public int getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(int lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public void setVersion(byte[] version) {
        this.version = version;
    }

    public void setApkName(byte[] apkName) {
        this.apkName = apkName;
    }

    public void setProduct(byte[] product) {
        this.product = product;
    }

    public void setModel(byte[] model) {
        this.model = model;
    }

    /** The packet: header, then the fields above. */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(PushHeaderData.SIZE + LENGTH);
        DataOutputStream out = new DataOutputStream(bytes);
        header.write(out);
        out.writeInt(state);
        out.writeInt(userId);
        out.writeShort(osType);
        out.writeShort(clientType);
        out.writeShort(flag1);
        out.writeShort(flag2);
        out.writeInt(lastMsgId);
        writeFixed(out, version, VERSION_SIZE);
        writeFixed(out, apkName, NAME_SIZE);
        writeFixed(out, product, NAME_SIZE);
        writeFixed(out, model, NAME_SIZE);
        out.flush();
        return bytes.toByteArray();
    }

    private static void writeFixed(DataOutputStream out, byte[] data, int size) throws IOException {
        int n = Math.min(data.length, size);
        out.write(data, 0, n);
        for (int i = n; i < size; i++) {
            out.write(0);
        }
    }
}
