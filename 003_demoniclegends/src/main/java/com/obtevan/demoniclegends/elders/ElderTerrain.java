/*
 * Lets an elder remove blocks around a point, but only when the block-blasting config, the
 * mobGriefing rule and Forge's mob-griefing event all allow it. eat samples random spots inside a
 * sphere, skips blocks it must not take, and removes the rest through TerrainEdits. It then adds
 * the count to the mob's persistent ElderBlocksEaten total.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.LegendsConfig;
import com.obtevan.demoniclegends.performance.CombatWork;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.performance.TerrainEdits;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public final class ElderTerrain {
    public static boolean allowed(Mob mob) {
        return LegendsConfig.BLAST_BLOCKS.get()
            && mob.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)
            && ForgeEventFactory.getMobGriefingEvent(mob.m_9236_(), mob);
    }

    public static int eat(Mob mob, Vec3 center, double radius, int limit) {
        // Client levels and disallowed mobs return 0 without touching the counter.
        if (!(mob.m_9236_() instanceof ServerLevel level) || !allowed(mob)) return 0;
        int eaten = 0;
        int sound = 0;
        CombatWork.Budget budget = CombatWork.budget(level);
        int extent = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.m_274446_(center);
        RandomSource random = mob.m_217043_();
        // Caps the work at 256 samples and at 32 removals or limit, whichever is lower. The loop
        // also stops as soon as the combat work budget refuses another scan.
        for (int i = 0; i < 256 && eaten < Math.min(32, limit) && budget.scan(); i++) {
            // Offsets are uniform in a cube whose half-width is ceil(radius). For example, radius
            // 2.5 gives extent 3 and offsets from -3 to 3, and the sphere test then rejects spots
            // past squared distance 6.25.
            BlockPos pos = origin.m_7918_(random.m_188503_(extent * 2 + 1) - extent,
                random.m_188503_(extent * 2 + 1) - extent, random.m_188503_(extent * 2 + 1) - extent);
            if (pos.m_203193_(center) > radius * radius || !level.m_46805_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            // Skips air, block entities, blocks holding fluid, unbreakable blocks, and any block
            // that the block itself or a Forge event vetoes.
            if (state.m_60795_() || state.m_155947_() || !state.m_60819_().m_76178_() || state.m_60800_(level, pos) < 0F
                || !state.canEntityDestroy(level, pos, mob) || !ForgeEventFactory.onEntityDestroyBlock(mob, pos, state)) continue;
            int removed = TerrainEdits.remove(level, mob, pos, state, Float.MAX_VALUE);
            if (removed <= 0) continue;
            eaten++;
            // Only the first removed block in a call sends the particle burst.
            if (++sound == 1) {
                CosmeticParticles.send(level, new BlockParticleOption(ParticleTypes.f_123794_, state),
                    pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D,
                    12, 0.6D, 0.6D, 0.6D, 0.06D);
            }
        }
        mob.getPersistentData().m_128405_("ElderBlocksEaten", mob.getPersistentData().m_128451_("ElderBlocksEaten") + eaten);
        return eaten;
    }
}
