/*
 * Destroys terrain for Elder Beasts and returns how many blocks went. The WORM kind chews blocks
 * one at a time by random sampling; every other mob falls back to an ImpactExplosion. Both paths
 * are gated by allowed(), and both add their count to the mob's "ElderBlocksEaten" persistent
 * counter.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendsConfig;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/** Terrain destruction for Elder Beasts. */
public final class ElderTerrain {
    /**
     * Block damage needs both the BLAST_BLOCKS config flag and a passing Forge mob-griefing event
     * for this mob's level.
     */
    public static boolean allowed(Mob mob){ return LegendsConfig.BLAST_BLOCKS.get() && ForgeEventFactory.getMobGriefingEvent(mob.m_9236_(),mob); }
    /** Returns the number of removed blocks. */
    public static int eat(Mob mob,Vec3 origin,double radius,int budget){
        // Returns 0 straight away on the client or when terrain damage is disallowed, so the
        // counter is not touched in those cases.
        if(!(mob.m_9236_() instanceof ServerLevel level)||!allowed(mob)) return 0;
        if(mob instanceof ElderForm form&&form.elderKind()==ElderForm.Kind.WORM){
            // range is the radius rounded up, so samples come from a cube of side 2*range+1. For
            // example, radius 3 gives range 3 and offsets from -3 to 3 on each axis.
            int eaten=0,physics=0,range=(int)Math.ceil(radius); BlockPos centre=BlockPos.m_274446_(origin); RandomSource random=mob.m_217043_();
            // Draws up to 512 random positions and stops early once budget blocks are gone. A
            // sample is skipped if it lies outside the sphere (squared distance above radius
            // squared), sits in an unloaded chunk, or fails the state checks, canEntityDestroy or
            // onEntityDestroyBlock. Particles appear only for the first block removed, so each
            // call makes at most one burst.
            for(int attempt=0;attempt<512&&eaten<budget;attempt++){ BlockPos pos=centre.m_7918_(random.m_188503_(range*2+1)-range,random.m_188503_(range*2+1)-range,random.m_188503_(range*2+1)-range); if(pos.m_203193_(origin)>radius*radius||!level.m_46805_(pos)) continue; BlockState state=level.m_8055_(pos); if(state.m_60795_()||!state.m_60819_().m_76178_()||state.m_60800_(level,pos)<0||!state.canEntityDestroy(level,pos,mob)||!ForgeEventFactory.onEntityDestroyBlock(mob,pos,state)) continue; if(TerrainRules.remove(level,pos,false)){ eaten++; if(eaten==1) CosmeticParticles.send(level,new BlockParticleOption(ParticleTypes.f_123794_,state),pos.m_123341_()+.5,pos.m_123342_()+.5,pos.m_123343_()+.5,12,.6,.6,.6,.06); } }
            mob.getPersistentData().m_128405_("ElderBlocksEaten",mob.getPersistentData().m_128451_("ElderBlocksEaten")+eaten); return eaten;
        }
        // The first size is never below 1. For radius 3 it is max(1, 1.95), which equals 1.95.
        ImpactExplosion.detonate(level,mob,null,origin,(float)Math.max(1,radius*.65),(float)radius,true,false);
        // The count is read from the static ImpactExplosion.lastBlocks, so this read must come
        // straight after detonate, before any other detonation overwrites it.
        int eaten=ImpactExplosion.lastBlocks; mob.getPersistentData().m_128405_("ElderBlocksEaten",mob.getPersistentData().m_128451_("ElderBlocksEaten")+eaten); return eaten;
    }
}
