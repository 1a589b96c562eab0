/*
 * Runs the Rocks skill procedure for an entity and maps Rocks actions 44 to 46 onto it. legacy
 * starts a move by picking a skill number, then calls dispatch on each call until the skill clears
 * or age runs past 90. dispatch runs SkillRocksProcedure with the sword equipped around it. Both
 * keep their state in the entity's persistent data.
 */
package com.obtevan.demoniclegends.update19526;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.hak19525.procedures.SkillRocksProcedure;
import com.obtevan.demoniclegends.update19879.RocksSword151;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.ResetCounterProcedure;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class RocksMoves19526 {
 /**
  * The tick stamp allows at most one procedure run per game tick. The sword is equipped before it
  * unless a rifle is held, and again after it so the procedure's item swaps do not stick.
  */
 public static void dispatch(LivingEntity e){ if(!e.m_21205_().m_150930_(MinepieceModItems.RIFLE.get())) RocksSword151.equip(e); var tag=e.getPersistentData(); long tick=e.m_9236_().m_46467_(); if(tag.m_128441_("RocksDispatch19526")&&tag.m_128454_("RocksDispatch19526")==tick){RocksSword151.equip(e);return;} tag.m_128356_("RocksDispatch19526",tick); SkillRocksProcedure.execute(e.m_9236_(),e.m_20185_(),e.m_20186_(),e.m_20189_(),e); RocksSword151.equip(e); }
 /**
  * A move starts when the stored action changes, or when age is at most 1 and more than one tick
  * has passed since the last call. Action 44 picks slot 15, 45 slot 10, and 46 alternates 5 and 6
  * by a counter; action 46 with counter 3 gives skill 61856.
  */
 public static boolean legacy(LegendEntity e){ if(e.profile()!=Profile.ROCKS||e.action()<44||e.action()>46) return false; var tag=e.getPersistentData(); int action=e.action(); int age=Math.round(e.actionTime(0)*20); long tick=e.m_9236_().m_46467_(); long last=tag.m_128454_("RocksLegacyTick19526"); tag.m_128356_("RocksLegacyTick19526",tick); if(tag.m_128451_("RocksNativeAction19526")!=action||age<=1&&tick-last>1){ ResetCounterProcedure.execute(e); tag.m_128405_("RocksNativeAction19526",action); int slot=action==44?15:action==45?10:tag.m_128451_("RocksRanged19526")%2==0?5:6; if(action==46) tag.m_128405_("RocksRanged19526",tag.m_128451_("RocksRanged19526")+1); tag.m_128347_("skill",61850+slot); }
  // 61850 is a multiple of 50, so skill mod 50 is the slot; slot 6 hands over a rifle, which also
  // stops dispatch equipping the sword. The move ends once the procedure leaves skill at 0 or age
  // passes 90.
  if(((int)tag.m_128459_("skill"))%50==6) e.m_8061_(EquipmentSlot.MAINHAND,new ItemStack(MinepieceModItems.RIFLE.get())); dispatch(e); if(tag.m_128459_("skill")==0||age>90){e.finishExpansionAction(); MinePieceBridge.clearAction(e); tag.m_128405_("RocksNativeAction19526",0);} return true; }
}
