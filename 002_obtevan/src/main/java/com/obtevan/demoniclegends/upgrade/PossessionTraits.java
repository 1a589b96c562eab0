/*
 * Snapshots and restores an entity's status effects, a fixed set of attributes and its share of
 * health in an NBT tag. capture writes the level time, the serialized effects, each attribute's
 * base and modifiers, and health over max health. apply reads the tag back after removing the
 * current effects and modifiers. Modifiers are reached through reflection on the native attribute
 * and effect classes; a lookup that finds no matching member throws IllegalStateException instead
 * of giving a partial snapshot. Modifiers that came from an effect are tagged at capture and
 * skipped at restore, because re-adding the effect brings them back.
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
     * A modifier with this id on the first listed attribute is always restored as permanent, even
     * when capture did not flag it.
     */
    private static final UUID MINEPIECE_WEAPON_HEALTH = UUID.fromString("b17e36d5-2ccf-4425-987c-f0ada419c00e");

    /**
     * Collects the ids of an instance's permanent modifiers. It reads the non-static Set field
     * under either of its two names and serializes each modifier to read its "UUID" entry; capture
     * uses these ids to set Permanent35.
     */
    @SuppressWarnings("unchecked")
    private static Set<UUID> permanentModifiers(AttributeInstance instance) {
        try {
            for (Field field : AttributeInstance.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && Set.class.isAssignableFrom(field.getType())
                    && (field.getName().equals("f_22091_") || field.getName().equals("permanentModifiers"))) {
                    field.setAccessible(true);
                    Set<UUID> result = new HashSet<>();
                    for (AttributeModifier modifier : (Set<AttributeModifier>) field.get(instance))
                        result.add(saveModifier(modifier).m_128342_("UUID"));
                    return result;
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot snapshot permanent possessed modifiers", exception);
        }
        throw new IllegalStateException("Native permanent modifier set is missing");
    }

    /**
     * Only these attributes are captured and restored. capture writes each one under its registry
     * key, and apply reads it back by that key.
     */
    private static List<Attribute> attributes() {
        return List.of(Attributes.f_22276_, Attributes.f_22279_, Attributes.f_22281_,
            Attributes.f_22283_, Attributes.f_22284_, Attributes.f_22285_,
            Attributes.f_22278_, (Attribute) MinepieceModAttributes.SIZE.get(),
            (Attribute) MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get(),
            (Attribute) MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get());
    }

    /**
     * Copies the modifiers returned by the first public, non-static, zero-argument method that
     * returns a Set; the copy lets apply remove modifiers while walking the list.
     */
    @SuppressWarnings("unchecked")
    private static Collection<AttributeModifier> modifiers(AttributeInstance instance) {
        try {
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

    /**
     * Serializes through the first public zero-argument method that returns CompoundTag; every
     * caller reads the "UUID" entry of the result to identify the modifier.
     */
    private static CompoundTag saveModifier(AttributeModifier modifier) {
        try {
            for (Method method : AttributeModifier.class.getMethods())
                if (method.getParameterCount() == 0 && method.getReturnType() == CompoundTag.class)
                    return (CompoundTag) method.invoke(modifier);
        } catch (ReflectiveOperationException exception) { throw new IllegalStateException(exception); }
        throw new IllegalStateException("Native modifier serializer is missing");
    }

    /**
     * Deserializes through a public static method that takes only a CompoundTag; apply skips a
     * null result.
     */
    private static AttributeModifier loadModifier(CompoundTag tag) {
        try {
            for (Method method : AttributeModifier.class.getMethods())
                if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == AttributeModifier.class
                    && Arrays.equals(method.getParameterTypes(), new Class<?>[] { CompoundTag.class }))
                    return (AttributeModifier) method.invoke(null, tag);
        } catch (ReflectiveOperationException exception) { throw new IllegalStateException(exception); }
        throw new IllegalStateException("Native modifier deserializer is missing");
    }

    /**
     * Maps each modifier id that an active effect contributes to that effect's registry key.
     * Map-returning accessors on MobEffect are scanned. A map value that is not itself a modifier
     * is turned into one through a public method taking an int, called with the effect's
     * amplifier. Effects without a registry key add nothing.
     */
    @SuppressWarnings("unchecked")
    private static Map<UUID, String> effectModifiers(LivingEntity entity) {
        Map<UUID, String> result = new HashMap<>();
        try {
            List<Method> accessors = new ArrayList<>();
            for (Method method : MobEffect.class.getMethods())
                if (!Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0
                    && Map.class.isAssignableFrom(method.getReturnType())) accessors.add(method);
            // Without an accessor, effect-owned modifiers could not be told apart, so this throws
            // instead of returning an empty map.
            if (accessors.isEmpty()) throw new IllegalStateException("Native effect modifier accessor is missing");
            for (MobEffectInstance effect : entity.m_21220_()) {
                for (Method accessor : accessors) {
                    for (Object value : ((Map<Object, ?>) accessor.invoke(effect.m_19544_())).values()) {
                        AttributeModifier modifier = value instanceof AttributeModifier direct ? direct : null;
                        if (modifier == null && value != null) {
                            for (Method factory : value.getClass().getMethods())
                                if (!Modifier.isStatic(factory.getModifiers()) && factory.getReturnType() == AttributeModifier.class
                                    && Arrays.equals(factory.getParameterTypes(), new Class<?>[] { int.class })) {
                                    factory.setAccessible(true);
                                    modifier = (AttributeModifier) factory.invoke(value, effect.m_19564_());
                                    // Only the first matching factory method is used for each
                                    // value.
                                    break;
                                }
                        }
                        if (modifier != null) {
                            var serialized = saveModifier(modifier);
                            ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_());
                            if (key != null) result.put(serialized.m_128342_("UUID"), key.toString());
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
        // Time lets apply shorten effect durations by the ticks that passed between capture and
        // restore.
        root.m_128356_("Time", entity.m_9236_().m_46467_());
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : entity.m_21220_()) effects.add(effect.m_19555_(new CompoundTag()));
        root.m_128365_("Effects", effects);
        Map<UUID, String> effectModifierEffects = effectModifiers(entity);
        for (Attribute attribute : attributes()) {
            AttributeInstance instance = entity.m_21051_(attribute);
            // An attribute the entity lacks is left out of the tag, and apply then leaves that
            // attribute untouched.
            if (instance == null) continue;
            Set<UUID> permanent = permanentModifiers(instance);
            CompoundTag data = new CompoundTag();
            data.m_128347_("Base", instance.m_22115_());
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : modifiers(instance)) {
                CompoundTag serialized = saveModifier(modifier);
                UUID id = serialized.m_128342_("UUID");
                // Permanent35 and Effect29 are extra keys stored beside the native modifier data;
                // apply reads both back.
                serialized.m_128379_("Permanent35", permanent.contains(id));
                String effect = effectModifierEffects.get(id);
                if (effect != null) serialized.m_128359_("Effect29", effect);
                modifiers.add(serialized);
            }
            data.m_128365_("Modifiers", modifiers);
            root.m_128365_(ForgeRegistries.ATTRIBUTES.getKey(attribute).toString(), data);
        }
        // Stored as a share so it fits a body with a different max health. The divisor is at least
        // 1, so 15 of 20 stores 0.75 and 0.5 of 0.5 stores 0.5.
        root.m_128350_("HealthRatio", entity.m_21223_() / Math.max(1.0F, entity.m_21233_()));
        return root;
    }

    /**
     * Restores a capture tag onto entity. With countElapsed false, effects keep their saved
     * durations; otherwise each loses the ticks passed since capture, never going below zero.
     */
    public static void apply(LivingEntity entity, CompoundTag root, boolean countElapsed) {
        // Read before any change, so an entity that was dead ends at zero health.
        boolean wasAlive = entity.m_6084_();
        long elapsed = countElapsed ? Math.max(0L, entity.m_9236_().m_46467_() - root.m_128454_("Time")) : 0L;
        // Iterates a copy because removing effects changes the live collection.
        for (MobEffectInstance effect : new ArrayList<>(entity.m_21220_())) entity.m_21195_(effect.m_19544_());
        for (Attribute attribute : attributes()) {
            AttributeInstance instance = entity.m_21051_(attribute);
            String key = ForgeRegistries.ATTRIBUTES.getKey(attribute).toString();
            // Attributes missing from the tag or from the entity are skipped entirely and keep
            // their current base and modifiers.
            if (instance == null || !root.m_128441_(key)) continue;
            // Every current modifier is removed by id first, so saved modifiers are not mixed with
            // leftover ones.
            for (AttributeModifier modifier : modifiers(instance))
                instance.m_22120_(saveModifier(modifier).m_128342_("UUID"));
            CompoundTag data = root.m_128469_(key);
            instance.m_22100_(data.m_128459_("Base"));
            for (Tag tag : data.m_128437_("Modifiers", 10)) {
                CompoundTag serialized = (CompoundTag) tag;
                // Effect-owned modifiers are skipped; re-adding the effects below applies them
                // again.
                if (serialized.m_128441_("Effect29")) continue;
                AttributeModifier modifier = loadModifier(serialized);
                // A null result is not added, and neither is a modifier for which m_22109_ returns
                // true.
                if (modifier == null || instance.m_22109_(modifier)) continue;
                // Flagged modifiers go through m_22125_ and the rest through m_22118_, keeping the
                // split that capture recorded.
                boolean permanent = serialized.m_128471_("Permanent35")
                    || attribute == Attributes.f_22276_ && MINEPIECE_WEAPON_HEALTH.equals(serialized.m_128342_("UUID"));
                if (permanent) instance.m_22125_(modifier);
                else instance.m_22118_(modifier);
            }
        }
        for (Tag tag : root.m_128437_("Effects", 10)) {
            // Works on a copy so the stored tag keeps its original duration.
            CompoundTag data = ((CompoundTag) tag).m_6426_();
            int duration = data.m_128451_("Duration");
            // Negative durations stay unchanged; others lose the elapsed ticks. With 50 ticks
            // elapsed, 200 becomes 150; with 300 elapsed, 200 becomes 0.
            if (duration >= 0) data.m_128405_("Duration", (int) Math.max(0L, duration - elapsed));
            MobEffectInstance effect = MobEffectInstance.m_19560_(data);
            // An effect is restored only if m_267577_ returns true or it still has time left, so a
            // duration cut to 0 is dropped.
            if (effect != null && (effect.m_267577_() || effect.m_19557_() > 0)) {
                // fly_effect is capped at 100 ticks and rebuilt with the same amplifier and both
                // boolean flags false.
                if (effect.m_19544_() == MinePieceBridge.effect("fly_effect") && effect.m_19557_() > 100)
                    effect = new MobEffectInstance(effect.m_19544_(), 100, effect.m_19564_(), false, false);
                entity.m_7292_(effect);
            }
        }
        // Health becomes the saved share of the new max health, kept between 0.01 and the max; a
        // share of 0.75 on a max of 40 gives 30. An entity that was dead gets 0.
        entity.m_21153_(wasAlive
            ? Math.max(0.01F, Math.min(entity.m_21233_(), entity.m_21233_() * root.m_128457_("HealthRatio"))) : 0.0F);
    }

    /**
     * Copies only the base value of the two haki attributes from source to target. Modifiers stay
     * as they are, and an attribute missing on either side is skipped.
     */
    public static void syncHaki(LivingEntity source, LivingEntity target) {
        for (Attribute attribute : List.of((Attribute) MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get(),
                (Attribute) MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get())) {
            AttributeInstance sourceInstance = source.m_21051_(attribute);
            AttributeInstance targetInstance = target.m_21051_(attribute);
            if (sourceInstance != null && targetInstance != null)
                targetInstance.m_22100_(sourceInstance.m_22115_());
        }
    }
}
