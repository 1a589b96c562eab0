// Stand-in for Minecraft: net.minecraft.world.Difficulty.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;
    public int m_19028_() { return ordinal(); }
    public String m_19036_() { return name().toLowerCase(java.util.Locale.ROOT); }
    public static Difficulty m_19029_(int id) { return values()[Math.floorMod(id, 4)]; }
}
