/*
 * Adjusts NPC behaviour on every server tick and caps lava damage. The tick handler strips
 * sovereign haki from Rocks members, holds ElbaphJinbe's two haki effects and levels fixed, and
 * gives Barbel water-dependent speed, water effects and a pull toward its target. exact is the
 * shared helper that keeps an effect at one amplifier without resetting it on every call. Both
 * handlers run at lowest priority, after other handlers on the bus.
 */
package com.obtevan.demoniclegends.update19526;

import com.obtevan.demoniclegends.elbaph.ElbaphJinbeEntity;
import com.obtevan.demoniclegends.rocks1959.BarbelEntity;
import com.obtevan.demoniclegends.rocks1959.RocksMember1959;
import com.obtevan.demoniclegends.update19521.CrewLimits19521;
import com.obtevan.demoniclegends.update19521.Rules19521;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class NpcTuning19526 {
 /**
  * The effect is reapplied for 240 ticks with particles hidden only when missing, at another
  * amplifier or under 60 ticks left; removing the old one first lets a lower amplifier replace a
  * higher one. A null effect, as from a failed registry lookup, is ignored.
  */
 public static void exact(LivingEntity e, MobEffect f, int amp){ if(f==null) return; var cur=e.m_21124_(f); if(cur==null||cur.m_19564_()!=amp||cur.m_19557_()<60){ if(cur!=null) e.m_21195_(f); e.m_7292_(new MobEffectInstance(f,240,amp,false,false)); }}
 /**
  * Both the effect and the persistent supreme_king_haki value are cleared, so neither can carry
  * the state on.
  */
 public static void noKing(LivingEntity e){ e.m_21195_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()); e.getPersistentData().m_128347_("supreme_king_haki",0); }
 /**
  * Client-side entities are skipped; Rocks members are cleared on every tick.
  */
 @SubscribeEvent(priority=EventPriority.LOWEST) public static void tick(LivingEvent.LivingTickEvent ev){ LivingEntity e=ev.getEntity(); if(e.m_9236_().f_46443_) return; if(e instanceof RocksMember1959) noKing(e);
  // Checked every 10 ticks, the 240-tick effects never lapse; they stay at amplifier 7 and both
  // base levels are pinned to 8.
  if(e instanceof ElbaphJinbeEntity){ if(e.f_19797_%10==0){ exact(e,MinepieceModMobEffects.ARMAMENT_HAKI.get(),7); exact(e,MinepieceModMobEffects.OBSERVATION_HAKI.get(),7); for(Attribute a:new Attribute[]{MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get(),MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()}){ var i=e.m_21051_(a); if(i!=null) i.m_22100_(8); }} }
  // In water, beyond 3 blocks (squared distance 9) from a live target, velocity becomes 70% of
  // itself plus 0.15 toward the target's box centre.
  if(e instanceof BarbelEntity b){ var mv=b.m_21051_(Attributes.f_22279_); if(mv!=null) mv.m_22100_(b.m_20069_()?.5:.3); if(b.m_20069_()){ if(b.f_19797_%20==0){ exact(b,ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft","dolphins_grace")),0); exact(b,ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft","water_breathing")),0); } LivingEntity t=b.m_5448_(); if(t!=null&&t.m_6084_()&&b.m_20280_(t)>9){ Vec3 d=t.m_20191_().m_82399_().m_82546_(b.m_20191_().m_82399_()).m_82541_(); b.m_20256_(b.m_20184_().m_82490_(.7).m_82549_(d.m_82490_(.15))); } } } }
 /**
  * Lava damage is cut to at most 1 for players and for entities whose crew id Rules19521.supported
  * accepts; cancelled events are left alone.
  */
 @SubscribeEvent(priority=EventPriority.LOWEST) public static void lava(LivingDamageEvent ev){ if(!ev.isCanceled()&&"lava".equals(ev.getSource().m_19385_())&&(ev.getEntity() instanceof Player||Rules19521.supported(CrewLimits19521.id(ev.getEntity())))) ev.setAmount(Math.min(ev.getAmount(),1f)); }
}
