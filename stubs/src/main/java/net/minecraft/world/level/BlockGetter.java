// Stand-in for Minecraft: net.minecraft.world.level.BlockGetter (reads blocks; ray clipping).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity m_7702_(BlockPos pos);
    BlockState m_8055_(BlockPos pos);
    FluidState m_6425_(BlockPos pos);
    default double m_45573_(BlockPos pos) { VoxelShape s = m_8055_(pos).m_60812_(this, pos); return s.m_83281_() ? 0.0 : s.m_83215_().f_82292_; }
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_(), d = to.m_82546_(from);
        // On a miss Minecraft faces the nearest of all six directions to from minus to; this stub
        // uses a horizontal direction from the ray's yaw.
        Direction fallback = Direction.m_122364_(Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        if (d.m_82556_() < 1.0E-12) return BlockHitResult.m_82426_(to, fallback, BlockPos.m_274446_(to));
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.f_82479_, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.f_82480_, tdz = sz == 0 ? Double.MAX_VALUE : sz / d.f_82481_;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? Math.floor(from.f_82479_) + 1 - from.f_82479_ : from.f_82479_ - Math.floor(from.f_82479_));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? Math.floor(from.f_82480_) + 1 - from.f_82480_ : from.f_82480_ - Math.floor(from.f_82480_));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? Math.floor(from.f_82481_) + 1 - from.f_82481_ : from.f_82481_ - Math.floor(from.f_82481_));
        // Minecraft walks the ray without a cell cap; this stub gives up after 4096 cells and
        // reports a miss.
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = ctx.clipBlock(this, pos, from, to);
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx < ty && tx < tz) { x += sx; tx += tdx; } else if (ty < tz) { y += sy; ty += tdy; } else { z += sz; tz += tdz; }
        }
        return BlockHitResult.m_82426_(to, fallback, BlockPos.m_274446_(to));
    }
    static Direction face(AABB box, Vec3 p) {
        double e = 1.0E-6;
        if (Math.abs(p.f_82480_ - box.f_82292_) < e) return Direction.UP;
        if (Math.abs(p.f_82480_ - box.f_82289_) < e) return Direction.DOWN;
        if (Math.abs(p.f_82479_ - box.f_82288_) < e) return Direction.WEST;
        if (Math.abs(p.f_82479_ - box.f_82291_) < e) return Direction.EAST;
        if (Math.abs(p.f_82481_ - box.f_82290_) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }
}
