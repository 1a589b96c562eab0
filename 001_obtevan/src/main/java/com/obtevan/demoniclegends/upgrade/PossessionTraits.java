/*
 * Snapshots a living entity's status effects, a fixed list of attributes with their base values
 * and modifiers, and its health ratio into a tag, and later writes such a tag back onto an entity.
 * capture marks each modifier with two things: whether it sat in the instance's permanent set, and
 * the registry id of the active effect that grants it, if any. apply skips those effect-owned
 * modifiers, because re-adding the saved effects brings them back. Most access to attribute and
 * modifier internals goes through reflection that picks a field or method by its shape and throws
 * IllegalStateException when none matches. syncHaki separately copies the two haki base values
 * from one entity to another.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.MinePieceBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

public final class PossessionTraits {
    /**
     * Modifier id that apply always re-adds through the permanent path on Attributes.f_22276_,
     * even when its saved Permanent35 flag is false.
     */
    private static final UUID MINEPIECE_WEAPON_HEALTH = UUID.fromString("b17e36d5-2ccf-4425-987c-f0ada419c00e");

    // Reads the private permanent modifier set of the attribute instance by reflection.
    private static Set<UUID> permanentModifiers(AttributeInstance instance) {
        // Scans the declared instance fields for a Set with either of the two listed names and
        // reads the first match. Each modifier is reduced to the UUID read from its serialized
        // tag, so the result holds ids only, not modifier objects.
        try {
            for (Field field : AttributeInstance.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && Set.class.isAssignableFrom(field.getType())) {
                    if (field.getName().equals("f_22091_") || field.getName().equals("permanentModifiers")) {
                        field.setAccessible(true);
                        Set<UUID> ids = new HashSet<>();
                        for (AttributeModifier modifier : (Set<AttributeModifier>) field.get(instance))
                            ids.add(saveModifier(modifier).m_128342_("UUID"));
                        return ids;
                    }
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot snapshot permanent possessed modifiers", exception);
        }
        // Reached when no field matches, so capture fails instead of guessing which modifiers are
        // permanent.
        throw new IllegalStateException("Native permanent modifier set is missing");
    }

    /**
     * Fixed list of attributes that capture saves and apply restores. An attribute the entity
     * lacks is skipped by both, and each saved entry is keyed by the attribute's registry id.
     */
    private static List<Attribute> attributes() {
        return List.of(Attributes.f_22276_, Attributes.f_22279_, Attributes.f_22281_, Attributes.f_22283_,
                Attributes.f_22284_, Attributes.f_22285_, Attributes.f_22278_, MinepieceModAttributes.SIZE.get(),
                MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get(), MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get());
    }

    @SuppressWarnings("unchecked")
    private static Collection<AttributeModifier> modifiers(AttributeInstance instance) {
        try {
            // Takes the first public, non-static, no-argument method returning a Set. Its result
            // is copied into a new list, so apply can remove modifiers from the instance while
            // looping over this list.
            for (Method method : AttributeInstance.class.getMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0
                        && Set.class.isAssignableFrom(method.getReturnType()))
                    return new ArrayList<>((Collection<AttributeModifier>) method.invoke(instance));
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot snapshot possessed attributes", exception);
        }
        throw new IllegalStateException("Native attribute modifier accessor is missing");
    }

    private static CompoundTag saveModifier(AttributeModifier modifier) {
        try {
            // Serializes through the first public no-argument method returning CompoundTag. Every
            // UUID used in this class is read from the "UUID" key of that tag.
            for (Method method : AttributeModifier.class.getMethods()) {
                if (method.getParameterCount() == 0 && method.getReturnType() == CompoundTag.class)
                    return (CompoundTag) method.invoke(modifier);
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
        throw new IllegalStateException("Native modifier serializer is missing");
    }

    private static AttributeModifier loadModifier(CompoundTag data) {
        try {
            // Counterpart of saveModifier: calls the public static method that takes only a
            // CompoundTag and returns an AttributeModifier.
            for (Method method : AttributeModifier.class.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == AttributeModifier.class
                        && Arrays.equals(method.getParameterTypes(), new Class<?>[] { CompoundTag.class }))
                    return (AttributeModifier) method.invoke(null, data);
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
        throw new IllegalStateException("Native modifier deserializer is missing");
    }

    // Maps the UUIDs of modifiers granted by active effects to the id of the granting effect.
    @SuppressWarnings("unchecked")
    private static Map<UUID, String> effectModifiers(LivingEntity entity) {
        Map<UUID, String> result = new HashMap<>();
        try {
            // Every public no-argument instance method of MobEffect that returns a Map is
            // collected, and all of them are invoked for each active effect.
            List<Method> accessors = new ArrayList<>();
            for (Method method : MobEffect.class.getMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0
                        && Map.class.isAssignableFrom(method.getReturnType()))
                    accessors.add(method);
            }
            // Without such a method no effect ownership can be found, so this throws rather than
            // returning an empty map.
            if (accessors.isEmpty())
                throw new IllegalStateException("Native effect modifier accessor is missing");

            for (MobEffectInstance effect : entity.m_21220_()) {
                for (Method accessor : accessors) {
                    // A map value is either a ready AttributeModifier or some other object. For
                    // the other kind, its first instance method taking a single int is called with
                    // the active effect's m_19564_() value to build the modifier.
                    for (Object recipe : ((Map<?, ?>) accessor.invoke(effect.m_19544_())).values()) {
                        AttributeModifier modifier = recipe instanceof AttributeModifier built ? built : null;
                        if (modifier == null && recipe != null) {
                            for (Method method : recipe.getClass().getMethods()) {
                                if (!Modifier.isStatic(method.getModifiers())
                                        && method.getReturnType() == AttributeModifier.class
                                        && Arrays.equals(method.getParameterTypes(), new Class<?>[] { int.class })) {
                                    method.setAccessible(true);
                                    modifier = (AttributeModifier) method.invoke(recipe, effect.m_19564_());
                                    break;
                                }
                            }
                        }
                        if (modifier != null) {
                            CompoundTag data = saveModifier(modifier);
                            // Modifiers from an effect with no registry key are left out of the
                            // map. capture then saves them as ordinary modifiers, and apply
                            // restores them directly.
                            ResourceLocation effectId = ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_());
                            if (effectId != null)
                                result.put(data.m_128342_("UUID"), effectId.toString());
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot snapshot effect modifiers", exception);
        }
        return result;
    }

    public static CompoundTag capture(LivingEntity entity) {
        CompoundTag root = new CompoundTag();
        // The level time is saved so apply can work out how many ticks passed and shorten effect
        // durations by that amount.
        root.m_128356_("Time", entity.m_9236_().m_46467_());
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : entity.m_21220_())
            effects.add(effect.m_19555_(new CompoundTag()));
        root.m_128365_("Effects", effects);
        // The ownership map is built before the attribute loop so that each saved modifier can be
        // tagged with the effect that grants it.
        Map<UUID, String> effectOwners = effectModifiers(entity);

        for (Attribute attribute : attributes()) {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance == null)
                continue;
            Set<UUID> permanent = permanentModifiers(instance);
            CompoundTag item = new CompoundTag();
            item.m_128347_("Base", instance.m_22115_());
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : modifiers(instance)) {
                CompoundTag data = saveModifier(modifier);
                UUID modifierId = data.m_128342_("UUID");
                // Permanent35 is written for every modifier, and Effect29 only for effect-granted
                // ones; apply reads back both keys.
                data.m_128379_("Permanent35", permanent.contains(modifierId));
                String owner = effectOwners.get(modifierId);
                if (owner != null)
                    data.m_128359_("Effect29", owner);
                modifiers.add(data);
            }
            item.m_128365_("Modifiers", modifiers);
            root.m_128365_(ForgeRegistries.ATTRIBUTES.getKey(attribute).toString(), item);
        }
        // Health is stored as a fraction of max health, with the divisor at least 1. For example,
        // 30 of 40 gives 0.75, while a max of 0.5 still divides by 1.
        root.m_128350_("HealthRatio", entity.m_21223_() / Math.max(1.0F, entity.m_21233_()));
        return root;
    }

    public static void apply(LivingEntity entity, CompoundTag root, boolean restoreRemainingDurations) {
        // Read before anything changes, so that an entity that was not alive ends with 0 health
        // instead of being given the restored ratio.
        boolean alive = entity.m_6084_();
        // Ticks elapsed since capture, never negative; when restoreRemainingDurations is false it
        // stays 0. For example, captured at 1000 and applied at 1300 gives 300.
        long elapsed = restoreRemainingDurations ? Math.max(0L, entity.m_9236_().m_46467_() - root.m_128454_("Time")) : 0L;
        // The current effects are copied before removal so that the live collection is not changed
        // while it is looped over. Every current effect is cleared before the saved ones return.
        for (MobEffectInstance effect : List.copyOf(entity.m_21220_()))
            entity.m_21195_(effect.m_19544_());

        for (Attribute attribute : attributes()) {
            AttributeInstance instance = entity.m_21051_(attribute);
            String id = ForgeRegistries.ATTRIBUTES.getKey(attribute).toString();
            // Attributes not present in the snapshot keep their current base value and modifiers
            // untouched.
            if (instance == null || !root.m_128441_(id))
                continue;
            // Removes every current modifier by UUID, so the snapshot replaces the existing
            // modifiers rather than merging with them.
            for (AttributeModifier modifier : modifiers(instance))
                instance.m_22120_(saveModifier(modifier).m_128342_("UUID"));
            CompoundTag item = root.m_128469_(id);
            instance.m_22100_(item.m_128459_("Base"));
            // Only compound entries (tag type 10) of the saved list are read.
            for (Tag raw : item.m_128437_("Modifiers", 10)) {
                CompoundTag data = (CompoundTag) raw;
                // Effect-granted modifiers come back with the effects themselves.
                if (data.m_128441_("Effect29"))
                    continue;
                AttributeModifier modifier = loadModifier(data);
                if (modifier != null && !instance.m_22109_(modifier)) {
                    // Permanent35 chooses which of the two add calls is used. The
                    // MINEPIECE_WEAPON_HEALTH id on Attributes.f_22276_ always goes through the
                    // permanent path.
                    boolean permanent = data.m_128471_("Permanent35") || attribute == Attributes.f_22276_
                            && MINEPIECE_WEAPON_HEALTH.equals(data.m_128342_("UUID"));
                    if (permanent) instance.m_22125_(modifier);
                    else instance.m_22118_(modifier);
                }
            }
        }

        // Effects are re-added after the attributes are rebuilt, so the modifiers they grant land
        // on top of the restored base values.
        for (Tag raw : root.m_128437_("Effects", 10)) {
            CompoundTag effectTag = ((CompoundTag) raw).m_6426_();
            int duration = effectTag.m_128451_("Duration");
            // Negative durations are kept as they are; others drop by the elapsed ticks and never
            // go below 0. For example, 200 with 300 elapsed becomes 0.
            if (duration >= 0)
                effectTag.m_128405_("Duration", (int) Math.max(0L, duration - elapsed));
            MobEffectInstance effect = MobEffectInstance.m_19560_(effectTag);
            // An effect is re-added only when m_267577_() holds or it has ticks left, so an effect
            // that ran out in the meantime is dropped.
            if (effect != null && (effect.m_267577_() || effect.m_19557_() > 0)) {
                // fly_effect is capped at 100 ticks. It is rebuilt with its m_19564_() value and
                // false for both flags.
                if (effect.m_19544_() == MinePieceBridge.effect("fly_effect") && effect.m_19557_() > 100)
                    effect = new MobEffectInstance(effect.m_19544_(), 100, effect.m_19564_(), false, false);
                entity.m_7292_(effect);
            }
        }
        // Health is restored from the saved ratio against the new max, clamped between 0.01 and
        // the max. For example, a ratio of 0.75 with a max of 40 gives 30, and a ratio of 0 still
        // gives 0.01 to a living entity.
        entity.m_21153_(alive
                ? Math.max(0.01F, Math.min(entity.m_21233_(),
                        entity.m_21233_() * root.m_128457_("HealthRatio")))
                : 0.0F);
    }

    /**
     * Copies base values only; modifiers on either entity stay as they are, and an attribute
     * missing on either side is skipped.
     */
    public static void syncHaki(LivingEntity source, LivingEntity target) {
        for (Attribute attribute : List.of(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get(),
                MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get())) {
            AttributeInstance targetInstance = target.m_21051_(attribute);
            AttributeInstance sourceInstance = source.m_21051_(attribute);
            if (targetInstance != null && sourceInstance != null)
                targetInstance.m_22100_(sourceInstance.m_22115_());
        }
    }
}
