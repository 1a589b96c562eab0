/*
 * Removes blocks for thorn attacks, either by digging a hole in resumable slices or by a small
 * impact explosion. The removed blocks are tallied in the owner's persistent data under a separate
 * key for each path. Both stop when the owner is not in a server level, the BLAST_BLOCKS config is
 * off or mob griefing is denied.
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

/**
 * hole walks 7500 cursor indices, with x = index%25-12, z = index/25%25-12 and y = -(index/625)-1.
 * Index 650 maps to (-12, -2, -11) and is skipped, since 144+121 exceeds 144. Each call inspects
 * at most 256 indices while the budget allows. A negative TerrainEdits.remove steps the cursor
 * back so that block is retried next call. A refusal returns 7500, ending the dig. breakBlocks
 * passes max(1, 0.65 × radius) and radius to ImpactExplosion.detonate, so radius 1.7 gives 1.105
 * and 1.7, and counts ImpactExplosion.lastBlocks.
 */
public final class ThornTerrain{/* Digs a 25-wide disc, 12 layers deep below the centre, a bounded slice per call; returns the cursor to resume from. */public static int hole(LivingEntity owner,Vec3 center,int cursor){if(!(owner.m_9236_() instanceof ServerLevel level)||!LegendsConfig.BLAST_BLOCKS.get()||!ForgeEventFactory.getMobGriefingEvent(level,owner))return 25*25*12;BlockPos origin=BlockPos.m_274446_(center);int inspected=0,destroyed=0;var budget=CombatWork.budget(level);while(cursor<25*25*12&&inspected++<256&&budget.scan()){int index=cursor++;int x=index%25-12,z=index/25%25-12,y=-(index/(25*25))-1;if(x*x+z*z>12*12)continue;BlockPos position=origin.m_7918_(x,y,z);if(!level.m_46805_(position))continue;BlockState state=level.m_8055_(position);if(state.m_60795_()||state.m_60800_(level,position)<0||!state.canEntityDestroy(level,position,owner)||!ForgeEventFactory.onEntityDestroyBlock(owner,position,state))continue;int removed=TerrainEdits.remove(level,owner,position,state,Float.MAX_VALUE);if(removed<0){cursor--;break;}destroyed+=removed;}CompoundTag tag=owner.getPersistentData();tag.m_128405_("NightmareBlocksDestroyed",tag.m_128451_("NightmareBlocksDestroyed")+destroyed);return cursor;}public static int breakBlocks(LivingEntity owner,Vec3 center,double radius,int limit){if(!(owner.m_9236_() instanceof ServerLevel level)||!LegendsConfig.BLAST_BLOCKS.get()||!ForgeEventFactory.getMobGriefingEvent(level,owner))return 0;ImpactExplosion.detonate(level,owner,null,center,(float)Math.max(1,radius*.65),(float)radius,true,false);int destroyed=ImpactExplosion.lastBlocks;CompoundTag tag=owner.getPersistentData();tag.m_128405_("ThornBlocksBroken",tag.m_128451_("ThornBlocksBroken")+destroyed);return destroyed;}}
