// Stand-in for Minecraft's FriendlyByteBuf: a byte buffer with the game's var-int, string and block position encodings.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    /**
     * The read view is a snapshot taken at the first read, so bytes written afterwards are never
     * seen by reads or readableBytes; Minecraft's buffer reads and writes one shared store.
     */
    private ByteBuffer in() {
        if (in == null) in = ByteBuffer.wrap(out.toByteArray());
        return in;
    }

    public int readableBytes() { return in().remaining(); }

    public void writeByte(int b) { out.write(b); }
    public byte readByte() { return in().get(); }
    public void writeBoolean(boolean b) { writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public void writeInt(int v) { out.writeBytes(ByteBuffer.allocate(4).putInt(v).array()); }
    public int readInt() { return in().getInt(); }
    public void writeLong(long v) { out.writeBytes(ByteBuffer.allocate(8).putLong(v).array()); }
    public long readLong() { return in().getLong(); }

    public void m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    public void m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        out.writeBytes(bytes);
    }

    public String m_130136_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        byte[] bytes = new byte[length];
        in().get(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    /** A block position packed into one long: 26 bits of x, 26 of z, 12 of y. */
    public void m_130064_(BlockPos p) {
        writeLong(((long) p.m_123341_() & 0x3FFFFFFL) << 38 | ((long) p.m_123343_() & 0x3FFFFFFL) << 12 | (long) p.m_123342_() & 0xFFFL);
    }

    public BlockPos m_130135_() {
        long v = readLong();
        return new BlockPos((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38));
    }
}
