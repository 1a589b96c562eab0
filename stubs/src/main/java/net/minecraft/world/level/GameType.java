// Stand-in for Minecraft: net.minecraft.world.level.GameType.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;
    public int m_46392_() { return ordinal(); }
    public String m_46405_() { return name().toLowerCase(java.util.Locale.ROOT); }
    public boolean m_46407_() { return this == CREATIVE; }
    public boolean m_46409_() { return this == SURVIVAL || this == ADVENTURE; }
}
