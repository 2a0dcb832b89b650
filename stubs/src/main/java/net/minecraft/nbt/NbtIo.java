// Stand-in for Minecraft's NbtIo: gzip'd tag files in the binary tag format.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file.toPath())))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a compound: " + file);
            in.readUTF();
            return (CompoundTag) read(in, (byte) 10);
        }
    }

    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        // Creates missing parent folders, which Minecraft's writeCompressed does not do; there, a
        // missing folder makes the write fail.
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file.toPath())))) {
            out.writeByte(10);
            out.writeUTF("");
            write(out, tag);
        }
    }

    private static void write(DataOutputStream out, Tag tag) throws IOException {
        if (tag instanceof CompoundTag c) {
            for (String key : c.getAllKeys()) {
                Tag t = c.m_128423_(key);
                out.writeByte(t.getId());
                out.writeUTF(key);
                write(out, t);
            }
            out.writeByte(0);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.getElementType());
            out.writeInt(l.size());
            for (Tag t : l) write(out, t);
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.value());
        } else if (tag instanceof IntArrayTag a) {
            out.writeInt(a.value().length);
            for (int v : a.value()) out.writeInt(v);
        } else {
            Number n = ((NumericTag) tag).value();
            switch (tag.getId()) {
                case 1 -> out.writeByte(n.byteValue());
                case 2 -> out.writeShort(n.shortValue());
                case 3 -> out.writeInt(n.intValue());
                case 4 -> out.writeLong(n.longValue());
                case 5 -> out.writeFloat(n.floatValue());
                default -> out.writeDouble(n.doubleValue());
            }
        }
    }

    /**
     * No nesting-depth limit applies while reading, whereas Minecraft's reader refuses tags nested
     * more than 512 deep.
     */
    private static Tag read(DataInputStream in, byte type) throws IOException {
        switch (type) {
            case 1: return new NumericTag(type, in.readByte());
            case 2: return new NumericTag(type, in.readShort());
            case 3: return new NumericTag(type, in.readInt());
            case 4: return new NumericTag(type, in.readLong());
            case 5: return new NumericTag(type, in.readFloat());
            case 6: return new NumericTag(type, in.readDouble());
            case 8: return new StringTag(in.readUTF());
            case 9: {
                byte element = in.readByte();
                ListTag l = new ListTag();
                for (int i = in.readInt(); i > 0; i--) l.add(read(in, element));
                return l;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    c.m_128365_(key, read(in, t));
                }
                return c;
            }
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            // Byte arrays (7) and long arrays (12), which Minecraft reads, end here as unknown
            // types.
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
