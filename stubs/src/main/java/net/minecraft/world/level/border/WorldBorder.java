// Stand-in for Minecraft: net.minecraft.world.level.border.WorldBorder (a square border around a centre).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;
    /**
     * Edges are not clamped to the absolute size limit here, unlike the game's WorldBorder.
     */
    public double m_61955_() { return centerX - size / 2; }
    public double m_61956_() { return centerZ - size / 2; }
    public double m_61957_() { return centerX + size / 2; }
    public double m_61958_() { return centerZ + size / 2; }
    public double m_61959_() { return size; }
    public void m_61917_(double s) { size = s; }
    public void m_61949_(double x, double z) { centerX = x; centerZ = z; }
    public boolean m_61937_(BlockPos p) { return p.m_123341_() + 1 > m_61955_() && p.m_123341_() < m_61957_() && p.m_123343_() + 1 > m_61956_() && p.m_123343_() < m_61958_(); }
    public boolean m_61935_(AABB b) { return b.f_82291_ > m_61955_() && b.f_82288_ < m_61957_() && b.f_82293_ > m_61956_() && b.f_82290_ < m_61958_(); }
}
