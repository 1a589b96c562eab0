/*
 * Strips a fruit-granted speed effect and modifier from server players outside a Possession
 * session. normalize calls removeOldSpeed, then drops the HORNED_SPEED attribute modifier.
 * removeOldSpeed acts only while the persistent ImuFruitSpeed flag is set: it peels matching
 * layers out of the player's current effect through strip, then re-adds whatever is left.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitAbility;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ImuMovement
{
	/**
	 * Fixed key, so the same modifier can be found and removed again later.
	 */
	private static final UUID HORNED_SPEED=UUID.fromString("97dd0419-a042-497a-9e83-019000000002");

	public static boolean nativeBody(Entity entity)
	{
		return entity instanceof ServerPlayer player && FruitAbility.kind(player)==1 && Possession.session(player)==null;
	}

	public static void normalize(ServerPlayer player)
	{
		if(Possession.session(player)!=null)
			return;
		removeOldSpeed(player);
		AttributeInstance speed=player.m_21051_(Attributes.f_22279_);
		if(speed!=null&&speed.m_22111_(HORNED_SPEED)!=null)
			speed.m_22120_(HORNED_SPEED);
	}

	public static void removeOldSpeed(ServerPlayer player)
	{
		CompoundTag owned=player.getPersistentData();
		if(!owned.m_128471_("ImuFruitSpeed"))
			return;
		MobEffectInstance effect=player.m_21124_(MobEffects.f_19596_);
		if(effect!=null)
		{
			// The one-element array lets the recursive strip report a match back up through every
			// level.
			boolean[] found={false};
			CompoundTag wrapper=strip(effect.m_19555_(new CompoundTag()),found);
			if(found[0])
			{
				player.m_21195_(MobEffects.f_19596_);
				if(wrapper!=null)
				{
					MobEffectInstance restored=MobEffectInstance.m_19560_(wrapper);
					if(restored!=null)
						player.m_7292_(restored);
				}
			}
		}
		// The flag is cleared even when nothing matched, so this cleanup runs once per flag.
		owned.m_128473_("ImuFruitSpeed");
	}

	private static CompoundTag strip(CompoundTag wrapper,boolean[] found)
	{
		CompoundTag hidden=wrapper.m_128441_("HiddenEffect")?strip(wrapper.m_128469_("HiddenEffect"),found):null;
		int duration=wrapper.m_128451_("Duration"),amplifier=wrapper.m_128451_("Amplifier");
		// A layer matches with amplifier 1 and a duration of 9 to 240 ticks. Example: an outer
		// amplifier 0, duration 1000 layer hides an amplifier 1, duration 100 layer; the inner one
		// is dropped, the outer loses its HiddenEffect key, and the outer alone is restored.
		if(amplifier==1&&duration>8&&duration<=240)
		{
			found[0]=true;
			return hidden;
		}
		if(wrapper.m_128441_("HiddenEffect"))
			if(hidden==null)
				wrapper.m_128473_("HiddenEffect");
			else
				wrapper.m_128365_("HiddenEffect",hidden);
		return wrapper;
	}
}
