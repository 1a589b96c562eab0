// Stand-in for Mojang's Blaze3D (Minecraft's renderer): com.mojang.blaze3d.platform.Window (the game window: a fixed size, nothing is shown).
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 854, height = 480;
    private double guiScale = 2;

    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
    public double m_85449_() { return guiScale; }
    public long m_85439_() { return 0L; }
}
