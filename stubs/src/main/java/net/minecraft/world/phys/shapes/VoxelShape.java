// Stand-in for Minecraft: net.minecraft.world.phys.shapes.VoxelShape (a shape made of boxes).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    final List<AABB> boxes;
    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }
    public boolean m_83281_() { return boxes.isEmpty(); }
    public List<AABB> m_83299_() { return boxes; }
    public double m_83297_(net.minecraft.core.Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.NEGATIVE_INFINITY;
        AABB b = m_83215_(); return switch (axis) { case X -> b.f_82291_; case Y -> b.f_82292_; case Z -> b.f_82293_; };
    }
    public double m_83288_(net.minecraft.core.Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.POSITIVE_INFINITY;
        AABB b = m_83215_(); return switch (axis) { case X -> b.f_82288_; case Y -> b.f_82289_; case Z -> b.f_82290_; };
    }
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0); for (AABB a : boxes) b = b.m_82367_(a); return b;
    }
}
