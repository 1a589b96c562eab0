/*
 * Runs the Gatling procedure with the Gear effect swapped to amplifier 2, then re-adds it at
 * amplifier 4 with the duration read on entry, whatever amplifier it had before. Entities without
 * the effect are skipped.
 */
package com.obtevan.demoniclegends.gear5;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.GomuGomuGatlingProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/** Runs the Gatling procedure with the Gear effect at amplifier 2, then puts it back at amplifier 4. */
public final class GearMoves {
  public static void gatling(LevelAccessor level,LivingEntity self){
    MobEffectInstance gear=self.m_21124_(MinepieceModMobEffects.GEAR.get()); if(gear==null)return;
    int d=gear.m_19557_(); self.m_21195_(MinepieceModMobEffects.GEAR.get());
    self.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(),d,2,false,false));
    // The finally block re-adds the effect even if the procedure throws.
    try{ GomuGomuGatlingProcedure.execute(level,self); }
    finally{ self.m_21195_(MinepieceModMobEffects.GEAR.get());
      self.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(),d,4,false,false)); }
  }
}
