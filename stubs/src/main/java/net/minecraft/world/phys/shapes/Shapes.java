// Stand-in for Minecraft: net.minecraft.world.phys.shapes.Shapes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of()), BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83064_(AABB box) { return new VoxelShape(List.of(box)); }
    /**
     * Reversed bounds are swapped by AABB here; Minecraft's box rejects them with an exception.
     */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) { return m_83064_(new AABB(x1, y1, z1, x2, y2, z2)); }
}
