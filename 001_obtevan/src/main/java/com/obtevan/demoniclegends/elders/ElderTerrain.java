/*
 * Removes blocks for elder attacks once the config flag and the mob-griefing event both allow it.
 * A worm picks random blocks inside a sphere one at a time, while every other kind calls
 * ImpactExplosion and takes its count. Both paths add the count to the mob's persistent
 * "ElderBlocksEaten" total and return it.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendsConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/** Limited environmental destruction for elder bodies. */
public final class ElderTerrain {
  /**
   * Because of short-circuiting, the griefing event is only fired when the config flag is on.
   */
  public static boolean allowed(Mob mob) {
    return LegendsConfig.BLAST_BLOCKS.get() && ForgeEventFactory.getMobGriefingEvent(mob.m_9236_(), mob);
  }

  public static int eat(Mob mob, Vec3 center, double radius, int maximum) {
    // Off the server, or when not allowed, nothing changes and 0 is returned.
    if (!(mob.m_9236_() instanceof ServerLevel level) || !allowed(mob)) return 0;
    if (mob instanceof ElderForm elder && elder.elderKind() == ElderForm.Kind.WORM) {
      int eaten = 0;
      // Offsets are drawn from a cube of side*2+1 per axis. With radius 2.3, side is 3 and each
      // offset is -3 to 3, and corners are then rejected by the sphere test.
      int side = (int) Math.ceil(radius);
      BlockPos origin = BlockPos.m_274446_(center);
      RandomSource random = mob.m_217043_();
      // The 512-attempt cap can stop it short of maximum. A repeated position that is already
      // removed simply fails the checks below.
      for (int attempt = 0; attempt < 512 && eaten < maximum; attempt++) {
        BlockPos pos = origin.m_7918_(random.m_188503_(side * 2 + 1) - side, random.m_188503_(side * 2 + 1) - side, random.m_188503_(side * 2 + 1) - side);
        if (pos.m_203193_(center) > radius * radius || !level.m_46805_(pos)) continue;
        BlockState state = level.m_8055_(pos);
        // A block counts only when every check passes; m_46961_ is last because it is the call
        // that changes the world.
        if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_60800_(level, pos) < 0 || !state.canEntityDestroy(level, pos, mob)
            || !ForgeEventFactory.onEntityDestroyBlock(mob, pos, state) || !level.m_46961_(pos, false)) continue;
        eaten++;
        // Particles appear only for the first block of each call.
        if (eaten == 1)
          level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, 12, .6, .6, .6, .06);
      }
      mob.getPersistentData().m_128405_("ElderBlocksEaten", mob.getPersistentData().m_128451_("ElderBlocksEaten") + eaten);
      return eaten;
    } else {
      // Power is radius*0.65 with a floor of 1: radius 10 gives 6.5 and radius 1 gives 1.
      ImpactExplosion.detonate(level, mob, null, center, (float) Math.max(1, radius * .65), (float) radius, true, false);
      // lastBlocks is shared static state and is read straight after detonate so that no later
      // call overwrites it first.
      int eaten = ImpactExplosion.lastBlocks;
      mob.getPersistentData().m_128405_("ElderBlocksEaten", mob.getPersistentData().m_128451_("ElderBlocksEaten") + eaten);
      return eaten;
    }
  }
}
