/*
 * Static attack effects that each emit a NightmareWave at a point derived from the nightmare's
 * state, scaled from its kind's reach and damage. Most are centred by impact(). groundPunch, sweep
 * and waterSurge also add one to a counter in the mob's persistent data, so repeated calls
 * accumulate across the mob's lifetime.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/** Attack effects fired at fixed frames of the nightmare attack animations. */
public final class NightmareCombat {
 /**
  * Takes the x and z of m_20154_(), drops y, normalizes, scales to 0.8 times the kind's reach and
  * adds that to m_20182_(); with reach 10 the point lies 8 blocks out horizontally at the mob's
  * own height.
  */
 public static Vec3 impact(NightmareEntity mob) {
  return mob.m_20182_().m_82549_(new Vec3(mob.m_20154_().f_82479_,0,mob.m_20154_().f_82481_).m_82541_().m_82490_(mob.kind().reach*0.8));
 }

 public static void groundPunch(NightmareEntity mob) {
  Vec3 point=impact(mob);
  // Radius is 1.65 times reach (reach 10 gives 16.5) at full kind damage; the final flag is true
  // only for ZAZA.
  NightmareWave.emit(mob,point,(float)mob.kind().reach*1.65F,mob.kind().damage,mob.kind()==NightmareKind.ZAZA);
  CosmeticParticles.send((ServerLevel)mob.m_9236_(),ParticleTypes.f_123813_,point.f_82479_,point.f_82480_+0.2,point.f_82481_,12,5,1,5,0.1);
  mob.getPersistentData().m_128405_("NightmareGroundPunches",mob.getPersistentData().m_128451_("NightmareGroundPunches")+1);
 }

 public static void sweep(NightmareEntity mob) {
  // Wider but weaker than a bite: reach 8 gives radius 10 with three quarters of the kind's
  // damage, and the final flag is always false.
  NightmareWave.emit(mob,impact(mob),(float)mob.kind().reach*1.25F,mob.kind().damage*0.75F,false);
  mob.getPersistentData().m_128405_("NightmareSweeps",mob.getPersistentData().m_128451_("NightmareSweeps")+1);
 }

 // Short resistance on the nightmare plus a harmless wave around it.
 public static void rainGuard(NightmareEntity mob) {
  mob.m_7292_(new MobEffectInstance(MobEffects.f_19606_,80,0,false,true));
  NightmareWave.emit(mob,mob.m_20182_(),28,0,true);
 }

 /**
  * bite, scratch and waterSurge share impact(); bite uses 0.7 times reach, scratch full reach at
  * 0.8 damage, and waterSurge fixed radius 45 and damage 18 regardless of kind.
  */
 public static void bite(NightmareEntity mob) { NightmareWave.emit(mob,impact(mob),(float)mob.kind().reach*0.7F,mob.kind().damage,false); }
 public static void scratch(NightmareEntity mob) { NightmareWave.emit(mob,impact(mob),(float)mob.kind().reach,mob.kind().damage*0.8F,false); }
 /**
  * Centred on the current m_5448_() target when there is one, otherwise on the impact point, so it
  * can land far beyond reach; radius is a fixed 24.
  */
 public static void storm(NightmareEntity mob) { NightmareWave.emit(mob,mob.m_5448_()==null?impact(mob):mob.m_5448_().m_20182_(),24,mob.kind().damage,false); }
 public static void waterSurge(NightmareEntity mob) { NightmareWave.emit(mob,impact(mob),45,18,true); mob.getPersistentData().m_128405_("ZazaWaterSurges",mob.getPersistentData().m_128451_("ZazaWaterSurges")+1); }
}
