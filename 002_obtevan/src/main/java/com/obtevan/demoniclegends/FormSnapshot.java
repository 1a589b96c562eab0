/*
 * Saves a living entity's form into an NBT tag and restores it onto another entity. The saved form
 * covers its reflected synced data fields, its held and worn items, its UUID, its flying and
 * underground flags and its current animation clip. A per-class field map built by reflection
 * drives both directions, so a tag from capture only restores fields that the target class also
 * declares. Restoring calls PlayerDragonCombat.applySnapshot for every entity, while capture only
 * adds that part for a LegendEntity.
 */
package com.obtevan.demoniclegends;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;

public final class FormSnapshot {
	/**
	 * Caches one name-to-accessor map per concrete entity class, so reflection runs once per
	 * class; the concurrent map allows lookups from several threads.
	 */
	private static final Map<Class<?>, Map<String, EntityDataAccessor<?>>> FIELDS = new ConcurrentHashMap<>();

	// Collects the static data accessors declared by the entity class and its non-vanilla superclasses.
	private static Map<String, EntityDataAccessor<?>> fields(Class<?> type) {
		// A thrown IllegalStateException leaves no cache entry, so the next call for that class
		// scans again. The scan goes from the subclass upward, and because put overwrites, a
		// superclass field with the same name replaces the subclass one.
		return FIELDS.computeIfAbsent(type, entityClass -> {
			Map<String, EntityDataAccessor<?>> collected = new LinkedHashMap<>();
			for (Class<?> scan = entityClass; scan != null && !scan.getName().startsWith("net.minecraft."); scan = scan.getSuperclass()) {
				for (Field field : scan.getDeclaredFields()) {
					// Only static fields of exact type EntityDataAccessor are kept; instance
					// fields and subtypes are skipped.
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == EntityDataAccessor.class) {
						try {
							field.setAccessible(true);
							collected.put(field.getName(), (EntityDataAccessor<?>) field.get(null));
						} catch (ReflectiveOperationException e) {
							throw new IllegalStateException("Form animation field " + field.getName(), e);
						}
					}
				}
			}
			return collected;
		});
	}

	public static CompoundTag capture(LivingEntity entity) {
		CompoundTag tag = new CompoundTag();
		// Only Integer, Float, Boolean and String values are written, each under its field name;
		// values of any other type are left out of the tag.
		fields(entity.getClass()).forEach((name, accessor) -> {
			Object value = entity.m_20088_().m_135370_(accessor);
			if (value instanceof Integer number) {
				tag.m_128405_(name, number);
			} else if (value instanceof Float number) {
				tag.m_128350_(name, number);
			} else if (value instanceof Boolean flag) {
				tag.m_128379_(name, flag);
			} else if (value instanceof String text) {
				tag.m_128359_(name, text);
			}
		});
		tag.m_128365_("MainHand", entity.m_21205_().m_41739_(new CompoundTag()));
		tag.m_128365_("OffHand", entity.m_21206_().m_41739_(new CompoundTag()));
		// Every slot is saved, including the two hands that were already stored under MainHand and
		// OffHand.
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			tag.m_128365_("Equipment_" + slot.name(), entity.m_6844_(slot).m_41739_(new CompoundTag()));
		}
		tag.m_128362_("RigUUID", entity.m_20148_());
		if (entity instanceof LegendEntity legend) {
			PlayerDragonCombat.snapshot(legend, tag);
		}
		tag.m_128379_("Flying", entity.getPersistentData().m_128471_("Flying"));
		tag.m_128379_("ElderUnderground", entity.getPersistentData().m_128471_("ElderUnderground"));
		if (entity instanceof IAnimatableEntity animated) {
			tag.m_128359_("NativeClip", animated.getSyncedAnimation());
		}
		return tag;
	}

	/**
	 * Sets one reflected field by name. It throws for an unknown name, or when the value is not an
	 * instance of the runtime class of the current value; for example, an Integer passed for a
	 * Float field is rejected.
	 */
	public static void set(LivingEntity entity, String name, Object value) {
		@SuppressWarnings("unchecked")
		EntityDataAccessor<Object> accessor = (EntityDataAccessor<Object>) fields(entity.getClass()).get(name);
		if (accessor == null) throw new IllegalArgumentException("Unknown form field " + name);
		if (!entity.m_20088_().m_135370_(accessor).getClass().isInstance(value)) throw new IllegalArgumentException("Wrong type for " + name);
		entity.m_20088_().m_135381_(accessor, value);
	}

	@SuppressWarnings("unchecked")
	public static void apply(LivingEntity entity, CompoundTag tag) {
		if (tag.m_128441_("PossessedSize37")) {
			AttributeInstance attribute = entity.m_21051_(MinepieceModAttributes.SIZE.get());
			// A missing SIZE attribute on the entity silently skips the restore.
			if (attribute != null) attribute.m_22100_(tag.m_128459_("PossessedSize37"));
		}
		fields(entity.getClass()).forEach((name, accessor) -> {
			// Fields absent from the tag keep their current value, so a partial tag changes only
			// the fields it names.
			if (!tag.m_128441_(name)) return;
			Object current = entity.m_20088_().m_135370_(accessor);
			// The tag type to read is chosen from the type of the current value; any type other
			// than Integer, Float or Boolean is read as a string.
			Object value = current instanceof Integer ? (Object) tag.m_128451_(name) : current instanceof Float ? (Object) tag.m_128457_(name) : current instanceof Boolean ? (Object) tag.m_128471_(name) : (Object) tag.m_128461_(name);
			if (current instanceof Integer) value = tag.m_128451_(name);
			if (current instanceof Float) value = tag.m_128457_(name);
			entity.m_20088_().m_135381_((EntityDataAccessor<Object>) accessor, value);
		});
		entity.m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(tag.m_128469_("MainHand")));
		entity.m_8061_(EquipmentSlot.OFFHAND, ItemStack.m_41712_(tag.m_128469_("OffHand")));
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			// Unlike the hands, an absent slot key leaves that slot's item untouched.
			if (tag.m_128441_("Equipment_" + slot.name())) {
				entity.m_8061_(slot, ItemStack.m_41712_(tag.m_128469_("Equipment_" + slot.name())));
			}
		}
		if (tag.m_128403_("RigUUID")) {
			entity.m_20084_(tag.m_128342_("RigUUID"));
		}
		PlayerDragonCombat.applySnapshot(entity, tag);
		entity.getPersistentData().m_128379_("Flying", tag.m_128471_("Flying"));
		entity.getPersistentData().m_128379_("ElderUnderground", tag.m_128471_("ElderUnderground"));
		// The hidden-skill flag mirrors the saved underground flag.
		entity.getPersistentData().m_128379_("demoniclegends_skill_hidden", tag.m_128471_("ElderUnderground"));
		if (entity instanceof IAnimatableEntity animated && tag.m_128441_("NativeClip")) {
			String clip = tag.m_128461_("NativeClip");
			// The clip is set only when it differs from the synced one, which avoids restarting a
			// clip already playing; the procedure is set either way.
			if (!clip.equals(animated.getSyncedAnimation())) {
				animated.setAnimation(clip);
			}
			animated.setAnimationProcedure(clip);
		}
		// A target is set only for a Mob, only when Target is positive, and only when that id
		// resolves to a living entity in the entity's level.
		if (entity instanceof Mob mob && tag.m_128451_("Target") > 0 && entity.m_9236_().m_6815_(tag.m_128451_("Target")) instanceof LivingEntity target) {
			mob.m_6710_(target);
		}
	}
}
