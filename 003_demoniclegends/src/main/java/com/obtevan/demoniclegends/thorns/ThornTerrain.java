/*
 * Two ways for thorn abilities to destroy terrain, both refused when BLAST_BLOCKS is off or the
 * mob-griefing event denies the owner. Each adds the blocks it removed to a counter in the owner's
 * persistent data. hole carves a disc a slice per call and returns a cursor for the caller to pass
 * back. breakBlocks runs an ImpactExplosion and reads its lastBlocks.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendsConfig;
import com.obtevan.demoniclegends.performance.CombatWork;
import com.obtevan.demoniclegends.performance.TerrainEdits;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/** Terrain destruction for thorn abilities, gated by the block config and mob griefing. */
public final class ThornTerrain {
    /**
     * budget is a cursor from 0 to 7500 (25 × 25 × 12 cells), not a count; 7500 means finished,
     * which is also what a refused call returns.
     */
    public static int hole(LivingEntity owner, Vec3 position, int budget) {
        if (!(owner.m_9236_() instanceof ServerLevel level) || !LegendsConfig.BLAST_BLOCKS.get()
                || !ForgeEventFactory.getMobGriefingEvent(level, owner)) return 7500;
        BlockPos center = BlockPos.m_274446_(position);
        int work = 0, removed = 0;
        CombatWork.Budget combatWork = CombatWork.budget(level);
        // Resumable scan of a 25x25 disc (radius 12), 12 layers deep below the center
        while (budget < 7500 && work++ < 256 && combatWork.scan()) {
            int i = budget++;
            // x runs fastest, then z, then depth: i = 650 gives dx = -12, dz = -11, dy = -2.
            int dx = i % 25 - 12, dz = i / 25 % 25 - 12, dy = -(i / 625) - 1;
            // Cells past radius 12 in the square's corners are skipped but still use a cursor
            // step.
            if (dx * dx + dz * dz > 144) continue;
            BlockPos pos = center.m_7918_(dx, dy, dz);
            if (!level.m_46805_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_60800_(level, pos) < 0 || !state.canEntityDestroy(level, pos, owner)
                    || !ForgeEventFactory.onEntityDestroyBlock(owner, pos, state)) continue;
            int changed = TerrainEdits.remove(level, owner, pos, state, Float.MAX_VALUE);
            // A negative result rewinds the cursor by one, so the same cell is tried first on the
            // next call.
            if (changed < 0) { --budget; break; }
            removed += changed;
        }
        CompoundTag data = owner.getPersistentData();
        data.m_128405_("NightmareBlocksDestroyed", data.m_128451_("NightmareBlocksDestroyed") + removed);
        return budget;
    }

    /**
     * Explosion power is 65% of radius but at least 1; radius 1.7 gives 1.105.
     */
    public static int breakBlocks(LivingEntity owner, Vec3 position, double radius, int budget) {
        if (!(owner.m_9236_() instanceof ServerLevel level) || !LegendsConfig.BLAST_BLOCKS.get()
                || !ForgeEventFactory.getMobGriefingEvent(level, owner)) return 0;
        ImpactExplosion.detonate(level, owner, null, position, (float)Math.max(1, radius * 0.65),
                (float)radius, true, false);
        // The static lastBlocks is read right after detonate, so it holds the count from that
        // call.
        int removed = ImpactExplosion.lastBlocks;
        CompoundTag data = owner.getPersistentData();
        data.m_128405_("ThornBlocksBroken", data.m_128451_("ThornBlocksBroken") + removed);
        return removed;
    }
}
