// Stand-in for Minecraft: net.minecraft.nbt.StringTag.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;
    /**
     * Null becomes empty here; Minecraft's StringTag throws on null.
     */
    private StringTag(String data) { this.data = data == null ? "" : data; }
    public static StringTag m_129297_(String s) { return new StringTag(s); }
    public byte m_7060_() { return 8; }
    public Tag m_6426_() { return this; }
    public String m_7916_() { return data; }
    public String toString() { return '"' + data + '"'; }
    public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    public int hashCode() { return data.hashCode(); }
}
