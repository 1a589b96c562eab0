// Stand-in for Minecraft: net.minecraft.nbt.Tag (a named-binary-tag value).
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();
    Tag m_6426_();
    default String m_7916_() { return toString(); }
    default int m_263179_() { return 8 + m_7916_().length(); }
}
