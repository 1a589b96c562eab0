/*
 * Shared server-side combat helpers for mobs. They filter targets, detect a disabled mob, turn a
 * mob toward a target, trigger animations by reflection, build damage sources from a registry id
 * string and keep three haki effects topped up. ANIM caches one animation-setter lookup per
 * runtime class, so animate pays the reflection cost only once for each class. CrewDeath19522 and
 * DavyForms19522 call enemy, disabled and damage from here.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.update19831.Allies90;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/** Small server helpers shared by New Era attacks. */
public final class Combat19522 {
	/**
	 * ClassValue keeps one result per class, including Optional.empty, so a class without a setter
	 * is never searched again.
	 */
	private static final ClassValue<Optional<Method>> ANIM = new ClassValue<>() {
		@Override protected Optional<Method> computeValue(Class<?> type) {
			// Names are tried in order and the first public one-String-argument method wins,
			// inherited ones included.
			for (String name : new String[]{"setAnimationProcedure", "setAnimation"}) {
				try { return Optional.of(type.getMethod(name, String.class)); }
				catch (ReflectiveOperationException ignored) {}
			}
			return Optional.empty();
		}
	};

	/** A living, attackable, non-allied target in the same level that is not a creative player. */
	public static boolean enemy(Mob actor, LivingEntity target) {
		// Both ally checks must be false, here and via LegendDamage below, for the target to count
		// as an enemy.
		if (Allies90.ally(actor, target)) return false;
		return target != null && target != actor && target.m_6084_() && !target.m_5833_()
			&& target.m_9236_() == actor.m_9236_() && actor.m_6779_(target)
			&& !LegendDamage.ally(actor, target)
			&& !(target instanceof Player player && player.m_7500_());
	}

	/** True while the mob has no AI or is stunned or under sea power. */
	public static boolean disabled(Mob actor) {
		return actor.m_21525_() || actor.m_21023_(MinepieceModMobEffects.STUN.get())
			|| actor.m_21023_(MinepieceModMobEffects.SEA_POWER.get());
	}

	/** Turns the mob's body, head and look toward the target. */
	public static void face(Mob actor, LivingEntity target) {
		double dx = target.m_20185_() - actor.m_20185_();
		// atan2(dz, dx) measures from +X and the -90 shifts it so yaw 0 faces +Z. A target
		// straight at +Z gives 90-90=0, and one at +X gives 0-90=-90.
		float yaw = (float)(Math.toDegrees(Math.atan2(target.m_20189_() - actor.m_20189_(), dx)) - 90.0);
		actor.m_146922_(yaw);
		// Body and head fields get the same yaw as the entity's rotation, so all three turn at
		// once.
		actor.f_20883_ = yaw;
		actor.f_20885_ = yaw;
		actor.m_21563_().m_24960_(target, 45f, 35f);
	}

	/**
	 * Does nothing when the class has no setter; a failed invocation becomes an
	 * IllegalStateException naming the class.
	 */
	public static void animate(LivingEntity actor, String key) {
		var method = ANIM.get(actor.getClass());
		if (method.isPresent()) {
			try { method.get().invoke(actor, key); }
			catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot animate " + actor.getClass().getSimpleName(), e); }
		}
	}

	/**
	 * Parses type as a ResourceLocation, looks it up as a damage-type key in the level's registry
	 * access and wraps it with cause as the source entity.
	 */
	public static DamageSource damage(LivingEntity actor, String type, Entity cause) {
		return new DamageSource(actor.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
			.m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(type))), cause);
	}

	/** Keeps armament, observation and sovereign haki at amplifier 9 topped up. */
	public static void haki(LivingEntity actor) {
		for (MobEffect effect : List.of(MinepieceModMobEffects.ARMAMENT_HAKI.get(),
			MinepieceModMobEffects.OBSERVATION_HAKI.get(), MinepieceModMobEffects.SOVEREIGN_HAKI.get())) {
			MobEffectInstance current = actor.m_21124_(effect);
			// Reapplies when the effect is missing, has another amplifier, or has under 80 ticks
			// left. At 79 ticks remaining it goes back to 400, so the effect never lapses while
			// this keeps being called.
			if (current == null || current.m_19564_() != 9 || current.m_19557_() < 80)
				actor.m_7292_(new MobEffectInstance(effect, 400, 9, false, false));
		}
	}

	/**
	 * Static helpers only; no instances.
	 */
	private Combat19522() {}
}
