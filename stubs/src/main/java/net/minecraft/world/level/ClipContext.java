// Stand-in for Minecraft: net.minecraft.world.level.ClipContext (what a ray stops at).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to; private final Block block; private final Fluid fluid;
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; }
    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }
    BlockHitResult clipBlock(BlockGetter level, BlockPos pos, Vec3 a, Vec3 b) {
        BlockState state = level.m_8055_(pos);
        VoxelShape shape = block == Block.COLLIDER ? state.m_60812_(level, pos) : state.m_60808_(level, pos);
        BlockHitResult best = null; double bestD = Double.MAX_VALUE;
        for (AABB box : shape.m_83299_()) {
            AABB world = box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            var hit = world.m_82371_(a, b);
            if (hit.isPresent() && a.m_82557_(hit.get()) < bestD) { bestD = a.m_82557_(hit.get()); best = new BlockHitResult(hit.get(), BlockGetter.face(world, hit.get()), pos, world.m_82390_(a)); }
        }
        FluidState fs = state.m_60819_();
        // Minecraft checks the fluid's own shape and keeps whichever hit is nearer; this stub uses
        // a full-block box only when no block box was hit.
        if (best == null && !fs.m_76178_() && (fluid == Fluid.ANY || fluid == Fluid.SOURCE_ONLY && fs.m_76170_() || fluid == Fluid.WATER && fs.m_76152_() == net.minecraft.world.level.material.Fluid.WATER)) {
            AABB world = new AABB(pos);
            var hit = world.m_82371_(a, b);
            if (hit.isPresent()) best = new BlockHitResult(hit.get(), BlockGetter.face(world, hit.get()), pos, world.m_82390_(a));
        }
        return best;
    }
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
