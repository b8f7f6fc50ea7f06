package cn.zenrevik.mod.push;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * The header of every push packet, 10 bytes big-endian: magic (short, 17305), version (short),
 * command (short), length (int: the bytes that follow the header).
 */
public class PushHeaderData implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SIZE = 10;

    private short magic;
    private short version;
    private short command;
    private int length;

    public short getMagic() {
        return magic;
    }

    public void setMagic(short magic) {
        this.magic = magic;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeShort(magic);
        out.writeShort(version);
        out.writeShort(command);
        out.writeInt(length);
    }

    static PushHeaderData read(DataInputStream in) throws IOException {
        PushHeaderData h = new PushHeaderData();
        h.magic = in.readShort();
        h.version = in.readShort();
        h.command = in.readShort();
        h.length = in.readInt();
        return h;
    }
}
