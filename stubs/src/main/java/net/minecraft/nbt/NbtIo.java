// Stand-in for Minecraft: net.minecraft.nbt.NbtIo (reads and writes the binary nbt format).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

public class NbtIo {
    public static CompoundTag m_128928_(DataInput in) throws IOException { return m_128934_(in, new NbtAccounter(Long.MAX_VALUE)); }
    public static CompoundTag m_128934_(DataInput in, NbtAccounter acc) throws IOException {
        byte type = in.readByte();
        // An end tag gives an empty compound here; Minecraft reads it as an end tag and throws the
        // root-compound IOException.
        if (type == 0) return new CompoundTag();
        in.readUTF();
        if (readPayload(in, type, acc, 0) instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException { out.writeByte(10); out.writeUTF(""); writePayload(tag, out); }

    private static Tag readPayload(DataInput in, byte type, NbtAccounter acc, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        // Charges a flat 8 bytes per tag; Minecraft charges type-specific amounts, such as 9 for a
        // byte and 48 for a compound, so quotas last longer here.
        acc.m_6800_(8);
        switch (type) {
            case 1: return ByteTag.m_128266_(in.readByte());
            case 2: return ShortTag.m_129258_(in.readShort());
            case 3: return IntTag.m_128679_(in.readInt());
            case 4: return LongTag.m_128882_(in.readLong());
            case 5: return FloatTag.m_128566_(in.readFloat());
            case 6: return DoubleTag.m_128500_(in.readDouble());
            case 7: { byte[] a = new byte[in.readInt()]; acc.m_6800_(a.length); in.readFully(a); return new PrimitiveTag(7, a); }
            case 8: { String s = in.readUTF(); acc.m_6800_(2L * s.length()); return StringTag.m_129297_(s); }
            case 9: {
                byte el = in.readByte(); int n = in.readInt(); ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(in, el, acc, depth + 1));
                return l;
            }
            case 10: {
                CompoundTag c = new CompoundTag(); byte t;
                while ((t = in.readByte()) != 0) { String k = in.readUTF(); acc.m_6800_(2L * k.length()); c.tags.put(k, readPayload(in, t, acc, depth + 1)); }
                return c;
            }
            case 11: { int[] a = new int[in.readInt()]; acc.m_6800_(4L * a.length); for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new PrimitiveTag(11, a); }
            case 12: { long[] a = new long[in.readInt()]; acc.m_6800_(8L * a.length); for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new PrimitiveTag(12, a); }
            default: throw new IOException("Invalid tag id " + type);
        }
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag c) {
            for (Map.Entry<String, Tag> e : c.tags.entrySet()) { out.writeByte(e.getValue().m_7060_()); out.writeUTF(e.getKey()); writePayload(e.getValue(), out); }
            out.writeByte(0);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.isEmpty() ? 0 : l.m_7264_()); out.writeInt(l.size());
            for (Tag t : l) writePayload(t, out);
        } else if (tag instanceof StringTag s) out.writeUTF(s.m_7916_());
        else if (tag instanceof NumericTag n) {
            switch (n.m_7060_()) {
                case 1 -> out.writeByte(n.m_7063_());
                case 2 -> out.writeShort(n.m_7053_());
                case 3 -> out.writeInt(n.m_7047_());
                case 4 -> out.writeLong(n.m_7046_());
                case 5 -> out.writeFloat(n.m_7057_());
                default -> out.writeDouble(n.m_7061_());
            }
        } else if (tag instanceof PrimitiveTag p) {
            Object v = p.value;
            switch (p.id) {
                case 7 -> { byte[] a = (byte[]) v; out.writeInt(a.length); out.write(a); }
                case 11 -> { int[] a = (int[]) v; out.writeInt(a.length); for (int x : a) out.writeInt(x); }
                case 12 -> { long[] a = (long[]) v; out.writeInt(a.length); for (long x : a) out.writeLong(x); }
                default -> throw new IOException("Invalid tag id " + p.id);
            }
        }
    }
}
