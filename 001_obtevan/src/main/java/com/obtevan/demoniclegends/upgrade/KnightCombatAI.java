/*
 * Runs combat and clip choice for Sommers and Killingham mobs. dispatch sets status and cancels
 * casts when there is no live target. Otherwise it hands off to ThornCombat for Sommers or
 * NightmareSummoning for Killingham, then falls back to the MinePiece AI and a short-range melee.
 * visual runs at lowest priority and forces the clip of a running cast.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.nightmares.NightmareSummoning;
import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.thorns.ThornCombat;
import com.obtevan.demoniclegends.update19814.Gameplay73;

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

/** Shared combat/render arbiter for Sommers and Killingham only. */
@Mod.EventBusSubscriber(modid="demoniclegends")
public final class KnightCombatAI
{
	public static boolean supported(Mob mob)
	{
		return SommersBalance.sommers(mob)||NightmareSummoning.killingham(mob);
	}

	/** Returns the synced server clip for supported mobs, else the fallback. */
	public static String renderClip(Mob mob,String fallback)
	{
		return supported(mob)&&mob instanceof IAnimatableEntity animated?animated.getSyncedAnimation():fallback;
	}

	/** Forces the clip of the running thorn or nightmare cast on supported mobs. */
	@SubscribeEvent(priority=EventPriority.LOWEST)
	public static void visual(LivingEvent.LivingTickEvent event)
	{
		if(!(event.getEntity() instanceof Mob mob)||mob.m_9236_().f_46443_||!supported(mob)||!(mob instanceof IAnimatableEntity animated))
			return;
		CompoundTag data=mob.getPersistentData();
		String clip=null;
		int thorn=data.m_128451_("ThornNpcCasting"),nightmare=data.m_128451_("NightmareCasting");
		// ThornNpcCasting holds the thorn index plus one, so 0 means no cast.
		if(thorn>0)
			clip=ThornCombat.clip(thorn-1);
		else if(nightmare==9031)
			clip="vc_dream_pull";
		else if(nightmare==9032)
			clip="vc_sleep_wave";
		if(clip==null)
			return;
		// The animation is set only when it differs from the synced one, but the procedure is set
		// every tick.
		if(!clip.equals(animated.getSyncedAnimation()))
			animated.setAnimation(clip);
		animated.setAnimationProcedure(clip);
	}

	public static void tick(LivingEvent.LivingTickEvent event)
	{
		if(event.getEntity() instanceof Mob mob&&supported(mob))
			dispatch(mob);
	}

	/** Runs at most once per game tick for each mob. */
	public static boolean dispatch(Mob mob)
	{
		if(mob.m_9236_().f_46443_||!supported(mob))
			return false;
		// Dead or blocked mobs still return true, so nothing else runs for them.
		if(!mob.m_6084_()||mob.m_21525_()||Revision22.aiBlocked(mob))
			return true;
		CompoundTag data=mob.getPersistentData();
		long now=mob.m_9236_().m_46467_();
		// The stored game time makes a second call in the same tick return at once.
		if(data.m_128441_("KnightControllerTick39")&&data.m_128454_("KnightControllerTick39")==now)
			return true;
		data.m_128356_("KnightControllerTick39",now);
		boolean sommers=SommersBalance.sommers(mob);
		// Status values come from an AnimatedModel with at least four entries, or else from the
		// defaults.
		double[] status=mob instanceof AnimatedModel animated?animated.getStatusValues():null;
		if(status!=null&&status.length>=4)
			SetStatusProcedure.execute(mob,status[0],status[1],status[2],status[3]);
		else
			SetStatusProcedure.execute(mob,26D,3D,8D,8D);
		if(mob.m_21023_(MinePieceBridge.effect("stun")))
			return true;
		LivingEntity target=mob.m_5448_();
		// Without a live target, running casts are cancelled, Killingham idles its portal, and the
		// busy timer is reset.
		if(target==null||!target.m_6084_())
		{
			if(sommers)
				ThornCombat.cancel(mob);
			else
			{
				NightmareSummoning.cancel(mob);
				Gameplay73.idlePortal(mob);
			}
			data.m_128473_("KnightBusySince39");
			return true;
		}
		if(sommers?ThornCombat.dispatch(mob.m_9236_(),mob):NightmareSummoning.dispatch(mob.m_9236_(),mob))
			return true;
		int running=(int)Math.round(data.m_128459_("skill"));
		if(mob.m_21023_(MinePieceBridge.effect("skill")))
		{
			// A skill from 650 to 658 may run for 100 ticks: if busy since tick 1000, it is kept
			// until 1099 and cleared at 1100. Any other running skill is cleared at once.
			if(running>=650&&running<=658)
			{
				if(!data.m_128441_("KnightBusySince39"))
					data.m_128356_("KnightBusySince39",now);
				if(now-data.m_128454_("KnightBusySince39")<100L)
					return true;
			}
			MinePieceBridge.clearAction(mob);
		}
		data.m_128473_("KnightBusySince39");
		if(sommers?ThornCombat.schedule(mob,now):NightmareSummoning.schedule(mob,now))
			return true;
		AIActiveProcedure.execute(mob.m_9236_(),mob);
		// If the MinePiece AI has just begun a skill, melee waits.
		if(mob.m_21023_(MinePieceBridge.effect("skill")))
			return true;
		// Example: a 0.6-wide target gives a reach of 6.3, compared squared (39.69) against the
		// squared distance.
		double reach=6D+target.m_20205_()*0.5D;
		if(now>=data.m_128454_("KnightMeleeAt39")&&mob.m_20280_(target)<=reach*reach)
		{
			// Melee is then blocked for 12 ticks.
			data.m_128356_("KnightMeleeAt39",now+12L);
			CalculateAttackProcedure.execute(mob.m_9236_(),mob);
		}
		return true;
	}
}
