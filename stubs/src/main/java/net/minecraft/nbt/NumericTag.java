// Stand-in for Minecraft: net.minecraft.nbt.NumericTag (a number tag).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final byte id; final Number value;
    NumericTag(int id, Number value) { this.id = (byte) id; this.value = value; }
    public byte m_7060_() { return id; }
    public Tag m_6426_() { return this; }
    public long m_7046_() { return value.longValue(); }
    public int m_7047_() { return value.intValue(); }
    public short m_7053_() { return value.shortValue(); }
    public byte m_7063_() { return value.byteValue(); }
    public double m_7061_() { return value.doubleValue(); }
    public float m_7057_() { return value.floatValue(); }
    public Number m_8103_() { return value; }
    /**
     * Bare number; Minecraft appends a type suffix such as 'b' or 'L', ints excepted.
     */
    public String toString() { return String.valueOf(value); }
    public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    public int hashCode() { return value.hashCode(); }
}
