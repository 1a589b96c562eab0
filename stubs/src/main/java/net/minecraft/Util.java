// Stand-in for Minecraft: net.minecraft.Util.
package net.minecraft;

public class Util {
    public static long m_137550_() { return System.nanoTime() / 1000000L; }
    public static long m_137569_() { return System.nanoTime(); }
    public static long m_137574_() { return System.currentTimeMillis(); }
}
