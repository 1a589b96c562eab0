/*
 * Drives the sword moves of Gaban and Rayleigh mobs. A server-side living-tick handler picks a
 * move for each eligible mob and passes it to start, which spawns a CombatEffect19526, plays a
 * matching animation and writes two game-time deadlines into the mob's persistent data.
 * SwordCastUntil19526 marks the end of the cast and is what busy reads; SwordReady19526 adds the
 * attack cooldown on top and gates the next cast. Rayleigh's move comes from a stored alternating
 * counter, Gaban's from CombatPolicy76 given the previous move, and move 9 goes to DarkLeg19546
 * instead.
 */
package com.obtevan.demoniclegends.update19526;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.combat19538.InstantBlast19538;
import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.update19522.DragonCombat19522;
import com.obtevan.demoniclegends.update19528.CombatPolicy19528;
import com.obtevan.demoniclegends.update19528.UpdateNetwork19528;
import com.obtevan.demoniclegends.update19546.DarkLeg19546;
import com.obtevan.demoniclegends.update19817.CombatPolicy76;
import com.obtevan.demoniclegends.update19817.GabanCooldown76;
import com.obtevan.demoniclegends.update19826.Combat85;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.entity.GolDRogerEntity;
import net.mcreator.minepiece.entity.ScopperGabanEntity;
import net.mcreator.minepiece.entity.ScopperGabanOldEntity;
import net.mcreator.minepiece.entity.SilversRayleighEntity;
import net.mcreator.minepiece.entity.SilversRayleighOldEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A tick casts only for a live server-side Gaban or Rayleigh mob that is not mid-cast, has AI, is
 * at least 40 ticks old, has reached SwordReady19526 and has an enemy target within 72 blocks
 * (5184 squared) in sight. A Rayleigh dark leg beyond 6 blocks (36) only walks closer, leaving the
 * counter unchanged so it retries. In start, kind 4 at tick 1000 with a 160-tick cooldown is busy
 * until 1082 and ready at 1242. nativeCooldown clamps COOLDOWN_TICKS to 1..1200, using 8 for zero,
 * negative or non-finite values; flagged moveCooldown turns 300 into 240 and 100 into 160.
 */
@Mod.EventBusSubscriber(modid="demoniclegends") public final class Swords19526{ public static LivingEntity dragonTarget(LivingEntity subject){ if(subject instanceof Mob mob){ LivingEntity owner=mob.m_21214_(); if(owner!=null&&CombatEffect19526.enemy(mob,owner)&&mob.m_20280_(owner)<16_384D)return owner; LivingEntity target=mob.m_5448_(); return target!=null&&CombatEffect19526.enemy(mob,target)?target:null; } return null; } public static boolean roger(Entity e){return e instanceof GolDRogerEntity;} public static boolean gaban(Entity e){ if (Combat85.silver(e)) return false; return e instanceof ScopperGabanEntity || e instanceof ScopperGabanOldEntity;} public static boolean rayleigh(Entity e){return e instanceof SilversRayleighEntity||e instanceof SilversRayleighOldEntity;} public static boolean busy(Entity e){return e.getPersistentData().m_128454_("SwordCastUntil19526")>e.m_9236_().m_46467_();} public static void explode(LivingEntity owner,Vec3 center,float radius){InstantBlast19538.blast(owner,center,radius,radius*1.5F);} public static int moveCooldown(boolean user,int legacy){return user?Math.max(160,(int)Math.round(legacy*.80)):legacy;} public static int nativeCooldown(LivingEntity mob){double ticks=mob.getPersistentData().m_128459_("COOLDOWN_TICKS");return ticks>0.0&&Double.isFinite(ticks)?(int)Math.max(1.0,Math.min(1200.0,ticks)):8;} public static void start(Mob mob,LivingEntity target,int kind){ if(kind==9){DarkLeg19546.start(mob,target);return;} if(!(mob.m_9236_() instanceof ServerLevel level))return; int attack=gaban(mob)?CombatPolicy76.gabanCooldown(mob.m_217043_().m_188503_(61)):moveCooldown(roger(mob),nativeCooldown(mob)); CombatEffect19526 effect=EffectRegistry19526.TYPE.m_20615_(level); if(effect==null)return; mob.m_21573_().m_26573_(); mob.m_20242_(false); MinePieceBridge.clearAction(mob); effect.launch(mob,target,kind,0); pose(mob,kind==6?"newera_kagutsuchi":kind==4?"newera_grim":kind==3?"newera_kamudo":kind==2?"newera_mantis":"newera_lily"); level.m_7967_(effect); if(kind==2) UpdateNetwork19528.castActor(mob,2,34); long tick=level.m_46467_(); /* cast length per move, then the cooldown on top of it */ mob.getPersistentData().m_128356_("SwordCastUntil19526",tick+(kind==1?16:kind==2?34:kind==4?82:kind==6?24:66)); mob.getPersistentData().m_128356_("SwordReady19526",tick+(kind==1?16:kind==2?34:kind==4?82:kind==6?24:66)+attack); } public static void pose(Mob mob,String name){ if(mob instanceof GolDRogerEntity roger){roger.setAnimation(name);roger.setAnimationProcedure(name);} else if(mob instanceof ScopperGabanEntity gaban){gaban.setAnimation(name);gaban.setAnimationProcedure(name);} else if(mob instanceof ScopperGabanOldEntity gaban){gaban.setAnimation(name);gaban.setAnimationProcedure(name);} else if(mob instanceof SilversRayleighEntity ray){ray.setAnimation(name);ray.setAnimationProcedure(name);} else if(mob instanceof SilversRayleighOldEntity ray){ray.setAnimation(name);ray.setAnimationProcedure(name);} } @SubscribeEvent public static void tick(LivingEvent.LivingTickEvent event){ if(!(event.getEntity()instanceof Mob mob)||mob.m_9236_().f_46443_||!mob.m_6084_())return; if(DragonCombat19522.dragon(mob))return; GabanCooldown76.observe(mob); if(roger(mob))return; if(!gaban(mob)&&!rayleigh(mob)||busy(mob)||mob.m_21525_()||Combat19522.disabled(mob))return; LivingEntity target=mob.m_5448_(); if(mob.f_19797_<40||(rayleigh(mob)&&!CombatPolicy19528.recent(mob))||target==null||!CombatEffect19526.enemy(mob,target)||mob.m_20280_(target)>5184||!mob.m_142582_(target))return; long now=mob.m_9236_().m_46467_(); if(roger(mob)&&!mob.getPersistentData().m_128471_("AceCooldown19539")){mob.getPersistentData().m_128379_("AceCooldown19539",true);mob.getPersistentData().m_128356_("SwordReady19526",Math.max(mob.getPersistentData().m_128454_("SwordReady19526"),now+200L));} if(now<mob.getPersistentData().m_128454_("SwordReady19526")||MinePieceCombat.skillActive(mob)||mob.m_21023_(MinepieceModMobEffects.COOLDOWN_TIME.get()))return; int kind=roger(mob)?6:1; if(rayleigh(mob)){int continuous=mob.getPersistentData().m_128451_("RayleighRotation1986"); /* Rayleigh alternates between the sword move and the dark leg */ kind=Math.floorMod(continuous,2)==0?1:9;if(kind==9&&mob.m_20280_(target)>36){mob.m_21573_().m_5624_(target,1.2);return;}mob.getPersistentData().m_128405_("RayleighRotation1986",continuous+1);} if(gaban(mob)){kind=CombatPolicy76.gabanMove(mob.m_217043_().m_188503_(6),mob.getPersistentData().m_128451_("GabanPrevious19817"));mob.getPersistentData().m_128405_("GabanPrevious19817",kind);} start(mob,target,kind); } }
