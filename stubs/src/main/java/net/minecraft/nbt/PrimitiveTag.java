// Stand-in helper for Minecraft's array nbt tags (ByteArrayTag, IntArrayTag, LongArrayTag).
package net.minecraft.nbt;

import java.util.Arrays;

final class PrimitiveTag implements Tag {
    final byte id; final Object value;
    PrimitiveTag(int id, Object value) { this.id = (byte) id; this.value = value; }
    public byte m_7060_() { return id; }
    public Tag m_6426_() {
        if (value instanceof int[] a) return new PrimitiveTag(id, a.clone());
        if (value instanceof long[] a) return new PrimitiveTag(id, a.clone());
        if (value instanceof byte[] a) return new PrimitiveTag(id, a.clone());
        return this;
    }
    /**
     * Prints like "[1, 2]"; Minecraft prints a typed form such as "[I;1,2]".
     */
    public String toString() {
        if (value instanceof int[] a) return Arrays.toString(a);
        if (value instanceof long[] a) return Arrays.toString(a);
        if (value instanceof byte[] a) return Arrays.toString(a);
        return String.valueOf(value);
    }
    public boolean equals(Object o) { return o instanceof PrimitiveTag p && p.id == id && Arrays.deepEquals(new Object[]{value}, new Object[]{p.value}); }
    public int hashCode() { return Arrays.deepHashCode(new Object[]{value}); }
}
