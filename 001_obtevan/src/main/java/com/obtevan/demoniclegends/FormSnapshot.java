/*
 * Records a living entity's form state into an NBT compound and writes it back onto another
 * entity. The state comes from the entity's static EntityDataAccessor fields, found by reflection
 * and cached per class, together with its held and worn items, its UUID, combat data from
 * PlayerDragonCombat, two persistent flags and the current animation clip. capture writes each
 * accessor value under its Java field name and apply reads it back under the same name, while set
 * changes one field at a time.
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
	 * Keyed by concrete entity class; computeIfAbsent builds each class's accessor map once and
	 * reuses it afterwards.
	 */
	private static final Map<Class<?>, Map<String, EntityDataAccessor<?>>> FIELDS = new ConcurrentHashMap<>();

	private static Map<String, EntityDataAccessor<?>> fields(Class<?> type) {
		return FIELDS.computeIfAbsent(type, key -> {
			Map<String, EntityDataAccessor<?>> fields = new LinkedHashMap<>();
			// Walks from the entity class up its superclasses and stops at the first class named
			// under net.minecraft., so base game accessors are never collected. A superclass field
			// with the same name replaces the subclass value but keeps the subclass's place in the
			// ordered map.
			for (Class<?> current = key; current != null && !current.getName().startsWith("net.minecraft."); current = current.getSuperclass()) {
				for (Field field : current.getDeclaredFields()) {
					// field.get(null) works only because the field is static.
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == EntityDataAccessor.class) {
						try {
							field.setAccessible(true);
							fields.put(field.getName(), (EntityDataAccessor<?>) field.get(null));
						} catch (ReflectiveOperationException couldNotRead) {
							// When the mapping function throws, computeIfAbsent stores nothing, so
							// the next call for that class tries again.
							throw new IllegalStateException("Form animation field " + field.getName(), couldNotRead);
						}
					}
				}
			}
			return fields;
		});
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static CompoundTag capture(LivingEntity entity) {
		CompoundTag data = new CompoundTag();
		// Only Integer, Float, Boolean and String values are written; accessors of any other type
		// are skipped without notice.
		fields(entity.getClass()).forEach((name, accessor) -> {
			Object value = entity.m_20088_().m_135370_(accessor);
			if (value instanceof Integer number)
				data.m_128405_(name, number);
			else if (value instanceof Float number)
				data.m_128350_(name, number);
			else if (value instanceof Boolean flag)
				data.m_128379_(name, flag);
			else if (value instanceof String text)
				data.m_128359_(name, text);
		});
		// Both hands are written here and again by the per-slot loop, and empty stacks are still
		// saved.
		data.m_128365_("MainHand", entity.m_21205_().m_41739_(new CompoundTag()));
		data.m_128365_("OffHand", entity.m_21206_().m_41739_(new CompoundTag()));
		for (EquipmentSlot slot : EquipmentSlot.values())
			data.m_128365_("Equipment_" + slot.name(), entity.m_6844_(slot).m_41739_(new CompoundTag()));
		data.m_128362_("RigUUID", entity.m_20148_());
		if (entity instanceof LegendEntity legend)
			PlayerDragonCombat.snapshot(legend, data);
		data.m_128379_("Flying", entity.getPersistentData().m_128471_("Flying"));
		data.m_128379_("ElderUnderground", entity.getPersistentData().m_128471_("ElderUnderground"));
		if (entity instanceof IAnimatableEntity animatable)
			data.m_128359_("NativeClip", animatable.getSyncedAnimation());
		return data;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void set(LivingEntity entity, String name, Object value) {
		// The name must be one of the collected accessor fields. The new value must be an instance
		// of the current value's class, so an Integer given for a Float field is rejected instead
		// of being stored.
		EntityDataAccessor<?> accessor = fields(entity.getClass()).get(name);
		if (accessor == null)
			throw new IllegalArgumentException("Unknown form field " + name);
		Object current = entity.m_20088_().m_135370_((EntityDataAccessor) accessor);
		if (!current.getClass().isInstance(value))
			throw new IllegalArgumentException("Wrong type for " + name);
		entity.m_20088_().m_135381_((EntityDataAccessor) accessor, value);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void apply(LivingEntity entity, CompoundTag data) {
		// The size attribute is set first, and only when the key exists and the entity has that
		// attribute.
		if (data.m_128441_("PossessedSize37")) {
			AttributeInstance attribute = entity.m_21051_(MinepieceModAttributes.SIZE.get());
			if (attribute != null) attribute.m_22100_(data.m_128459_("PossessedSize37"));
		}
		fields(entity.getClass()).forEach((name, accessor) -> {
			// Accessors with no matching key keep their current value.
			if (!data.m_128441_(name))
				return;
			Object current = entity.m_20088_().m_135370_(accessor);
			// The read type follows the current value's runtime type, and anything that is not
			// int, float or boolean is read as a string.
			Object value = current instanceof Integer ? data.m_128451_(name) : current instanceof Float ? data.m_128457_(name) : current instanceof Boolean ? data.m_128471_(name) : data.m_128461_(name);
			if (current instanceof Integer)
				value = data.m_128451_(name);
			if (current instanceof Float)
				value = data.m_128457_(name);
			entity.m_20088_().m_135381_((EntityDataAccessor) accessor, value);
		});
		// Both hands are set even when their keys are missing, while other slots are set only when
		// their key exists.
		entity.m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(data.m_128469_("MainHand")));
		entity.m_8061_(EquipmentSlot.OFFHAND, ItemStack.m_41712_(data.m_128469_("OffHand")));
		for (EquipmentSlot slot : EquipmentSlot.values())
			if (data.m_128441_("Equipment_" + slot.name()))
				entity.m_8061_(slot, ItemStack.m_41712_(data.m_128469_("Equipment_" + slot.name())));
		if (data.m_128403_("RigUUID"))
			entity.m_20084_(data.m_128342_("RigUUID"));
		// Runs for every entity, although capture writes this data only for a LegendEntity.
		PlayerDragonCombat.applySnapshot(entity, data);
		entity.getPersistentData().m_128379_("Flying", data.m_128471_("Flying"));
		entity.getPersistentData().m_128379_("ElderUnderground", data.m_128471_("ElderUnderground"));
		// The hidden-skill flag copies the ElderUnderground value.
		entity.getPersistentData().m_128379_("demoniclegends_skill_hidden", data.m_128471_("ElderUnderground"));
		if (entity instanceof IAnimatableEntity animatable && data.m_128441_("NativeClip")) {
			String clip = data.m_128461_("NativeClip");
			// The clip is restarted only when it differs from the current one, but the procedure
			// is always set.
			if (!clip.equals(animatable.getSyncedAnimation()))
				animatable.setAnimation(clip);
			animatable.setAnimationProcedure(clip);
		}
		// Only a Mob gets a target, and only when the stored id is positive and resolves to a
		// LivingEntity in this level.
		if (entity instanceof Mob mob && data.m_128451_("Target") > 0)
			if (entity.m_9236_().m_6815_(data.m_128451_("Target")) instanceof LivingEntity target)
				mob.m_6710_(target);
	}
}
