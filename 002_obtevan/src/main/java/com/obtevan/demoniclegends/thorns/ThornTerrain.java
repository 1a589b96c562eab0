/*
 * Breaks terrain for a living owner on the server, only while the block-blasting config is on and
 * the mob griefing event allows it. hole digs a pit in bounded slices, so a caller keeps the
 * returned index and passes it back on each later call until it reaches 7500. breakBlocks instead
 * runs one explosion and reports how many blocks it broke. Both add their counts to totals kept in
 * the owner's persistent data.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendsConfig;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public final class ThornTerrain {

    /* Digs a 25x25 disc (radius 12) layer by layer downward from below the center,
     * resuming at index; returns the next index, or 7500 once nothing is left to do. */
    public static int hole(LivingEntity owner, Vec3 at, int index) {
        if (!(owner.m_9236_() instanceof ServerLevel level)
                || !LegendsConfig.BLAST_BLOCKS.get()
                || !ForgeEventFactory.getMobGriefingEvent(level, owner)) {
            // Returning the end index makes a caller treat a forbidden dig as finished.
            return 7500;
        }
        BlockPos center = BlockPos.m_274446_(at);
        int attempts = 0, destroyed = 0;
        // Each call advances at most 256 indices, skipped positions included, and stops early
        // after 96 removals, which bounds the work done per call.
        while (index < 7500 && attempts++ < 256 && destroyed < 96) {
            int plan = index++;
            // For example, plan 937 gives x 0, z 0 and y -2, which is the block two below the
            // center on the second layer.
            int x = plan % 25 - 12;
            int z = plan / 25 % 25 - 12;
            int y = -(plan / 625) - 1;
            if (x * x + z * z > 144) continue;
            BlockPos pos = center.m_7918_(x, y, z);
            if (!level.m_46805_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_60800_(level, pos) < 0 || !state.canEntityDestroy(level, pos, owner))
                continue;
            if (!ForgeEventFactory.onEntityDestroyBlock(owner, pos, state)) continue;
            if (TerrainRules.remove(level, pos, false)) destroyed++;
        }
        CompoundTag data = owner.getPersistentData();
        data.m_128405_("NightmareBlocksDestroyed", data.m_128451_("NightmareBlocksDestroyed") + destroyed);
        return index;
    }

    public static int breakBlocks(LivingEntity owner, Vec3 at, double area, int max) {
        if (!(owner.m_9236_() instanceof ServerLevel level)
                || !LegendsConfig.BLAST_BLOCKS.get()
                || !ForgeEventFactory.getMobGriefingEvent(level, owner)) {
            return 0;
        }
        // The first size is area times 0.65, floored at 1.0: area 4 gives 2.6, and any area below
        // about 1.54 gives 1.0.
        ImpactExplosion.detonate(
                level,
                owner,
                null,
                at,
                (float) Math.max(1.0, area * 0.65),
                (float) area,
                true,
                false);
        int broken = ImpactExplosion.lastBlocks;
        CompoundTag data = owner.getPersistentData();
        data.m_128405_("ThornBlocksBroken", data.m_128451_("ThornBlocksBroken") + broken);
        return broken;
    }
}
