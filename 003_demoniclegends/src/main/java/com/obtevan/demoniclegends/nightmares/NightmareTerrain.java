/*
 * Removes blocks under a point in resumable slices: carve() scans up to 256 indices per call
 * within the level's CombatWork budget and returns where to continue, adding each slice's
 * destroyed count to the source's persistent data.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.elders.ElderTerrain;
import com.obtevan.demoniclegends.performance.CombatWork;
import com.obtevan.demoniclegends.performance.TerrainEdits;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public final class NightmareTerrain {
 // Carves a 25x25 column below the center in slices, resuming from start; returns the next index to scan.
 public static int carve(Mob source,Vec3 center,int start){
  // Returning the end index makes callers treat the carve as finished.
  if(!ElderTerrain.allowed(source))return 7500;
  ServerLevel level=(ServerLevel)source.m_9236_();BlockPos base=BlockPos.m_274446_(center);int destroyed=0;
  // Index 630 maps to x -7, z -12, y -2 and is skipped as outside radius 12. A budget stop or
  // failed removal leaves i unadvanced, so that index is retried next call.
  int scanned=0;CombatWork.Budget budget=CombatWork.budget(level);int i=start;for(;i<7500&&scanned++<256&&budget.scan();i++){int x=(i%25)-12,z=(i/25%25)-12,y=-(i/625)-1;if(x*x+z*z>144)continue;BlockPos pos=base.m_7918_(x,y,z);if(!level.m_46805_(pos))continue;BlockState state=level.m_8055_(pos);if(state.m_60795_()||state.m_60800_(level,pos)<0||!state.canEntityDestroy(level,pos,source)||!ForgeEventFactory.onEntityDestroyBlock(source,pos,state))continue;int changed=TerrainEdits.remove(level,source,pos,state,Float.MAX_VALUE);if(changed<0)break;destroyed+=changed;}source.getPersistentData().m_128405_("NightmareBlocksDestroyed",source.getPersistentData().m_128451_("NightmareBlocksDestroyed")+destroyed);return i;
 }
}
