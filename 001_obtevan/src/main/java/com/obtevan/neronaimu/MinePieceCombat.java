/*
 * Connects this mod's entity to the MinePiece combat mod. Attributes and effects are looked up by
 * name under the "minepiece" namespace, and its procedures are called by reflection, keyed by
 * class name. Effect checks answer whether a skill is running, the entity is cooling down or it is
 * guarding. Counters in the entity's persistent data are bumped after procedure calls, and a
 * missing entry or failed call surfaces as IllegalStateException.
 */
package com.obtevan.neronaimu;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.minepiece.procedures.StartGuardProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public final class MinePieceCombat {
	/**
	 * Caches each procedure's execute method by simple class name, so the reflective lookup runs
	 * once per name; a failed lookup stores nothing and throws again on the next call.
	 */
	private static final Map<String, Method> PROCEDURES = new HashMap<>();

	private MinePieceCombat() {
	}

	public static Attribute attribute(String name) {
		Attribute value = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece", name));

		// A null lookup becomes an exception, so callers never receive null.
		if (null == value) {
			throw new IllegalStateException("MinePiece v14 attribute missing: " + name);
		}

		return value;
	}

	public static MobEffect effect(String name) {
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minepiece", name));

		if (null == effect) {
			throw new IllegalStateException("MinePiece v14 effect missing: " + name);
		}

		return effect;
	}

	private static Method procedure(String name) {
		return PROCEDURES.computeIfAbsent(name, key -> {
			try {
				// Needs a public static execute(LevelAccessor, Entity); it is invoked with a null
				// receiver.
				return Class.forName("net.mcreator.minepiece.procedures." + key).getMethod("execute", LevelAccessor.class,
						Entity.class);
			} catch (ReflectiveOperationException exception) {
				throw new IllegalStateException("MinePiece v14 combat procedure missing: " + key, exception);
			}
		});
	}

	public static void rogerTick(ImuEntity entity) {
		try {
			// Read before the procedure so the technique counter only rises when this call starts
			// a skill; if one was already running, nothing is counted.
			boolean before = skillActive(entity);
			procedure("AIRogerProcedure").invoke(null, entity.m_9236_(), entity);
			if (!before && skillActive(entity))
				entity.getPersistentData().m_128405_("ImuRogerTechniques",
						entity.getPersistentData().m_128451_("ImuRogerTechniques") + 1);
			// Counted on every call that returns normally, whether or not a technique began.
			entity.getPersistentData().m_128405_("ImuRogerCombatCalls",
					entity.getPersistentData().m_128451_("ImuRogerCombatCalls") + 1);
		} catch (InvocationTargetException exception) {
			// Rethrows the procedure's own exception as the cause, not the reflective wrapper.
			throw new IllegalStateException("MinePiece Roger combat failed", exception.getCause());
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Cannot invoke MinePiece Roger combat", exception);
		}
	}

	public static void basicAttack(ImuEntity entity) {
		try {
			procedure("CalculateAttackProcedure").invoke(null, entity.m_9236_(), entity);
			entity.getPersistentData().m_128405_("ImuMinePieceMeleeStarts",
					entity.getPersistentData().m_128451_("ImuMinePieceMeleeStarts") + 1);
		} catch (InvocationTargetException exception) {
			throw new IllegalStateException("MinePiece sword combat failed", exception.getCause());
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Cannot invoke MinePiece sword combat", exception);
		}
	}

	public static void applyRogerEffects(LivingEntity entity) {
		// Uses amplifier 39 for a transformed ImuEntity and 29 for everything else.
		ensure(entity, MobEffects.f_19600_, entity instanceof ImuEntity imu && imu.transformed() ? 39 : 29);
		ensure(entity, MobEffects.f_19606_, 3);
		ensure(entity, effect("armament_haki"), 9);
		ensure(entity, effect("observation_haki"), 9);
		ensure(entity, effect("sovereign_haki"), 9);
		ensure(entity, effect("cooldown_time_back_step"), 9);
	}

	private static void ensure(LivingEntity entity, MobEffect effect, int amplifier) {
		MobEffectInstance current = entity.m_21124_(effect);
		// Reapplies the effect if it is absent, its amplifier is below the wanted one, or its
		// other reading is under 200; the new instance lasts Integer.MAX_VALUE.
		if (null == current || current.m_19564_() < amplifier || current.m_19557_() < 200)
			entity.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, amplifier, false, false, true));
	}

	public static boolean skillActive(LivingEntity entity) {
		return entity.m_21023_(effect("skill"));
	}

	public static void clearAction(LivingEntity entity) {
		entity.m_21195_(effect("skill"));
		// Zeroing the "skill" tag also stops incomingAttack from reading this entity as mid-skill.
		for (String tag : new String[] { "skill", "cnt1", "cnt2", "cnt3", "cnt4", "cnt5", "cnt6" })
			entity.getPersistentData().m_128347_(tag, 0);
	}

	public static boolean coolingDown(LivingEntity entity) {
		// A running skill also counts as cooling down.
		return entity.m_21023_(effect("cooldown_time_combat")) || skillActive(entity);
	}

	public static boolean guarding(LivingEntity entity) {
		return entity.m_21023_(effect("guard"));
	}

	public static boolean perfectGuard(LivingEntity entity) {
		// The guard check comes first, so the second lookup only runs while the guard effect is
		// present.
		return guarding(entity) && entity.m_21124_(effect("guard")).m_19564_() > 0;
	}

	public static boolean startGuard(ImuEntity entity) {
		StartGuardProcedure.execute(entity);
		// Reads the result after the procedure runs; it is false if the procedure applied no
		// guard.
		return guarding(entity);
	}

	public static boolean incomingAttack(ImuEntity imu, LivingEntity target) {
		// Otherwise looks for projectiles within 8 blocks of Imu's box, owned by another entity,
		// with squared speed over 0.01. A negative dot product means the projectile is moving
		// towards the box centre: at offset (5,0,0) with velocity (-1,0,0) it gives -5, so the
		// projectile counts.
		if (skillActive(target) || target.getPersistentData().m_128459_("skill") != 0)
			return true;
		// A moving foreign projectile nearby that is heading towards Imu
		return !imu.m_9236_()
				.m_6443_(Projectile.class, imu.m_20191_().m_82400_(8.0),
						p -> p.m_19749_() != imu && p.m_20184_().m_82556_() > 0.01
								&& p.m_20182_().m_82546_(imu.m_20191_().m_82399_()).m_82526_(p.m_20184_()) < 0.0)
				.isEmpty();
	}
}
