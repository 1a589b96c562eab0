/*
 * Drives server-side combat and animation for mobs that SommersBalance.sommers or
 * NightmareSummoning.killingham accept, with all state kept in persistent-data keys. The
 * lowest-priority tick handler copies the current casting state (ThornNpcCasting,
 * NightmareCasting) into the mob's synced animation. dispatch is the controller, run at most once
 * per game time. It sets status and stops on stun. When the target is lost it cancels casts.
 * Otherwise it tries the side's own dispatch, then the skill busy window, then its schedule, then
 * AIActiveProcedure, and finally a throttled melee swing.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.nightmares.NightmareSummoning;
import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.thorns.ThornCombat;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.CalculateAttackProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends") public final class KnightCombatAI{
 /**
  * renderClip returns the synced animation only for supported mobs that implement
  * IAnimatableEntity; every other mob gets the caller's fallback.
  */
 public static boolean supported(Mob m){return SommersBalance.sommers(m)||NightmareSummoning.killingham(m);} public static String renderClip(Mob m,String fallback){return supported(m)&&m instanceof IAnimatableEntity a?a.getSyncedAnimation():fallback;}
 /**
  * Client-side ticks are skipped. ThornNpcCasting holds the clip index plus one, so 0 means no
  * thorn cast, and it wins over NightmareCasting. Only the dream codes 9031 and 9032 map to a
  * clip, and any other value leaves the animation alone. setAnimation runs only when the clip
  * differs from the synced one, while setAnimationProcedure is reapplied every tick.
  */
 @SubscribeEvent(priority=EventPriority.LOWEST) public static void visual(LivingEvent.LivingTickEvent e){if(!(e.getEntity() instanceof Mob m)||m.m_9236_().f_46443_||!supported(m)||!(m instanceof IAnimatableEntity a))return;CompoundTag d=m.getPersistentData();String clip=null;int thorn=d.m_128451_("ThornNpcCasting"),dream=d.m_128451_("NightmareCasting");if(thorn>0)clip=ThornCombat.clip(thorn-1);else if(dream==9031)clip="vc_dream_pull";else if(dream==9032)clip="vc_sleep_wave";if(clip!=null){if(!clip.equals(a.getSyncedAnimation())){a.setAnimation(clip);}a.setAnimationProcedure(clip);}}
 /**
  * Forwards supported mobs to dispatch and ignores the boolean it returns.
  */
 public static void tick(LivingEvent.LivingTickEvent e){if(e.getEntity() instanceof Mob m&&supported(m))dispatch(m);}
 // Runs the controller at most once per game tick for each mob.
 public static boolean dispatch(Mob m){if(m.m_9236_().f_46443_||!supported(m))return false;if(!m.m_6084_()||m.m_21525_()||Revision22.aiBlocked(m))return true;CompoundTag d=m.getPersistentData();long now=m.m_9236_().m_46467_();if(d.m_128441_("KnightControllerTick39")&&d.m_128454_("KnightControllerTick39")==now)return true;d.m_128356_("KnightControllerTick39",now);boolean sommers=SommersBalance.sommers(m);double[]def=m instanceof AnimatedModel am?am.d():null;if(def!=null&&def.length>=4)SetStatusProcedure.execute(m,def[0],def[1],def[2],def[3]);else SetStatusProcedure.execute(m,26,3,8,8);if(m.m_21023_(MinePieceBridge.effect("stun")))return true;LivingEntity t=m.m_5448_();if(t==null||!t.m_6084_()){if(sommers){ThornCombat.cancel(m);}else{NightmareSummoning.cancel(m);NightmareSummoning.clearOwned(m);}d.m_128473_("KnightBusySince39");return true;}if(sommers?ThornCombat.dispatch(m.m_9236_(),m):NightmareSummoning.dispatch(m.m_9236_(),m))return true;
 // The skill value is stored as a double and rounded. While the skill effect is active with a
 // skill from 650 to 658, KnightBusySince39 records the first tick, and the controller yields for
 // 100 ticks. For example, if it started at 1000, it still returns at 1099 and clears the action
 // at 1100. Any other skill clears the action at once. The busy key is then removed, so the next
 // window starts fresh.
 int skill=(int)Math.round(d.m_128459_("skill"));if(m.m_21023_(MinePieceBridge.effect("skill"))){if(skill>=650&&skill<=658){if(!d.m_128441_("KnightBusySince39"))d.m_128356_("KnightBusySince39",now);if(now-d.m_128454_("KnightBusySince39")<100)return true;}MinePieceBridge.clearAction(m);}d.m_128473_("KnightBusySince39");
 // If the side-specific schedule claims this tick, AIActiveProcedure does not run.
 if(sommers?ThornCombat.schedule(m,now):NightmareSummoning.schedule(m,now))return true;AIActiveProcedure.execute(m.m_9236_(),m);
 // Melee compares squared distance with a squared reach of 6 plus half the target's width. For a
 // target 0.6 wide, the reach is 6.3 blocks, which compares against 39.69. A swing pushes
 // KnightMeleeAt39 12 ticks ahead.
 if(m.m_21023_(MinePieceBridge.effect("skill")))return true;if(now<d.m_128454_("KnightMeleeAt39")||m.m_20280_(t)>Math.pow(6.0+t.m_20205_()*0.5,2))return true;d.m_128356_("KnightMeleeAt39",now+12);CalculateAttackProcedure.execute(m.m_9236_(),m);return true;}
}
