// Stand-in for Minecraft: net.minecraft.world.level.CollisionGetter (block collisions of boxes).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    WorldBorder m_6857_();
    default Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_), (int) Math.floor(box.f_82291_ - 1.0E-7), (int) Math.floor(box.f_82292_ - 1.0E-7), (int) Math.floor(box.f_82293_ - 1.0E-7))) {
            for (AABB b : m_8055_(pos).m_60812_(this, pos).m_83299_()) {
                AABB w = b.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                if (w.m_82381_(box)) out.add(Shapes.m_83064_(w));
            }
        }
        return out;
    }
    /**
     * Minecraft also counts other entities' collision shapes and checks the border only for an
     * entity; this stub checks blocks, then the border.
     */
    default boolean m_45756_(Entity entity, AABB box) { return !m_186434_(entity, box).iterator().hasNext() && m_6857_().m_61935_(box); }
    default boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }
    default boolean m_45772_(AABB box) { return m_45756_(null, box); }
}
