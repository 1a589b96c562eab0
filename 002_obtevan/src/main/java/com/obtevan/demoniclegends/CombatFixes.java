/*
 * Hooks Forge living events to apply covenant suppression and per-entity corrections. A hit whose
 * source or direct source is infused suppresses a covenanted victim. While CovenantSuppression
 * reports an entity locked, heal events are cancelled, effect f_19605_ is refused and removed, and
 * each tick clamps health to the last recorded value. Every tenth tick also equips named entities,
 * gives three entity types their infusion effect, runs DemonRules.cleanUnsupported on mobs and
 * resets kaidou's demon modifiers. Entity types are told apart by their registry id string.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.standalone.Covenant;
import com.obtevan.demoniclegends.standalone.CovenantSuppression;
import com.obtevan.demoniclegends.standalone.InfusionSources;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CombatFixes {
    /**
     * Persistent-data keys; the tick handler clears both by literal strings when the entity is not
     * locked.
     */
    private static final String LOCK = "LegendsCovenantLockedUntil";
    private static final String HEALTH = "LegendsCovenantLockedHealth";
    /**
     * Modifier ids that normalizeKaido removes from health, damage and speed, in that order.
     */
    private static final UUID[] DEMON = {
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000001"),
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000002"),
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000003")
    };

    public static boolean covenanted(LivingEntity entity) {
        return Covenant.rank(entity) > 0;
    }

    public static boolean infused(Entity entity) {
        return InfusionSources.infused(entity);
    }

    public static boolean locked(LivingEntity entity) {
        return CovenantSuppression.locked(entity);
    }

    /**
     * Only entities with a covenant rank above 0 are suppressed; others are left untouched.
     */
    public static void suppress(LivingEntity entity) { if (covenanted(entity)) Covenant.suppress(entity); }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingHurtEvent event) {
        // Only positive amounts count, so zero-damage hits never trigger suppression.
        if (event.getEntity().m_9236_().f_46443_ || !(event.getAmount() > 0.0F)) return;
        if (infused(event.getSource().m_7639_()) || infused(event.getSource().m_7640_())) suppress(event.getEntity());
    }

    /**
     * HIGHEST priority cancels the heal before other handlers act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void heal(LivingHealEvent event) { if (locked(event.getEntity())) event.setCanceled(true); }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void effect(MobEffectEvent.Applicable event) { if (event.getEffectInstance().m_19544_() == MobEffects.f_19605_ && locked(event.getEntity())) event.setResult(Event.Result.DENY); }

    /**
     * Unregistered types give "", which matches none of the id checks below.
     */
    private static String id(Entity entity) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return key == null ? "" : key.toString();
    }

    public static void equip(LivingEntity entity) {
        String id = id(entity);
        // Matches by suffix, so any namespace ending in :sommers or :killingham qualifies.
        String weaponName = id.endsWith(":sommers") ? "gram_sword" : id.endsWith(":killingham") ? "longinus_spear" : null;
        if (weaponName == null) return;
        Item weapon = ForgeRegistries.ITEMS.getValue(new ResourceLocation("demoniclegends", weaponName));
        // Skips when the main hand already holds this item, so the stack and its Range tag are not
        // rebuilt every pass.
        if (weapon == null || entity.m_21205_().m_150930_(weapon)) return;
        ItemStack stack = new ItemStack(weapon);
        // Range is 6.0 for the spear and 4.2 for the sword.
        stack.m_41784_().m_128347_("Range", weaponName.equals("longinus_spear") ? 6.0 : 4.2);
        entity.m_8061_(EquipmentSlot.MAINHAND, stack);
        // Mobs get a main-hand drop chance of 0.
        if (entity instanceof Mob mob) mob.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    public static void normalizeKaido(LivingEntity entity) {
        if (!id(entity).equals("minepiece:kaidou")) return;
        Attribute form = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece", "form"));
        // Leaves kaidou alone while the form attribute exists and is above 1.0.
        if (form != null && entity.m_21051_(form) != null && entity.m_21133_(form) > 1.0) return;

        // The divisor is floored at 1 so a zero m_21233_ cannot divide by zero; e.g. 60 of 120
        // gives 0.5, and if m_21233_ drops to 80 after the modifiers go, health becomes min(60,
        // 40) = 40.
        float ratio = entity.m_21223_() / Math.max(1.0F, entity.m_21233_());
        AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
        AttributeInstance damage = entity.m_21051_(Attributes.f_22281_);
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (health != null) health.m_22120_(DEMON[0]);
        // Damage and speed also have their bases reset, to 1.0 and 0.3.
        if (damage != null) { damage.m_22120_(DEMON[1]); damage.m_22100_(1.0); }
        if (speed != null) { speed.m_22120_(DEMON[2]); speed.m_22100_(0.3); }
        entity.getPersistentData().m_128473_("DomiReversiDemon");
        entity.getPersistentData().m_128473_("DomiReversiCaster");
        // min keeps this rescale from ever raising health.
        entity.m_21153_(Math.min(entity.m_21223_(), entity.m_21233_() * ratio));
        // Cap the two permanent effects at their allowed amplifiers
        for (int i = 0; i < 2; i++) {
            MobEffect effect = i == 0 ? MobEffects.f_19600_ : MobEffects.f_19606_;
            int level = i == 0 ? 29 : 3;
            MobEffectInstance current = entity.m_21124_(effect);
            // Too-high levels are replaced with a hidden, effectively endless instance at exactly
            // the cap, 29 or 3; lower levels are kept.
            if (current != null && current.m_19564_() > level) { entity.m_21195_(effect); entity.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, level, false, false)); }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || !entity.m_6084_()) return;
        if (locked(entity)) {
            // Health may not rise above the last value recorded while locked
            CompoundTag data = entity.getPersistentData();
            // Clamp first and record second, so each tick's health becomes the new ceiling; a heal
            // from 40 to 45 is pulled back to 40, while damage to 30 lowers the ceiling to 30.
            if (data.m_128441_(HEALTH) && entity.m_21223_() > data.m_128457_(HEALTH)) entity.m_21153_(data.m_128457_(HEALTH));
            data.m_128350_(HEALTH, entity.m_21223_());
            entity.m_21195_(MobEffects.f_19605_);
        } else {
            // Clearing the record when unlocked means a later lock starts from current health
            // instead of a stale value.
            entity.getPersistentData().m_128473_("LegendsCovenantLockedUntil");
            entity.getPersistentData().m_128473_("LegendsCovenantLockedHealth");
        }
        // The lock handling above runs every tick; everything below runs only when f_19797_ is a
        // multiple of 10.
        if (entity.f_19797_ % 10 != 0) return;
        equip(entity);
        String id = id(entity);
        if (id.equals("demoniclegends:elbaph_luffy") || id.equals("demoniclegends:elbaph_sanji") || id.equals("demoniclegends:elbaph_zoro")) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("demoniclegends", "haoshoku_infusion"));
            // Added only when absent, at amplifier 0 with Integer.MAX_VALUE duration, so it is not
            // reapplied every pass.
            if (effect != null && !entity.m_21023_(effect)) entity.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, 0, false, false, true));
        }
        if (entity instanceof Mob mob) DemonRules.cleanUnsupported(mob);
        // Runs on every entity; normalizeKaido returns at once unless the id is minepiece:kaidou.
        normalizeKaido(entity);
    }

    private static boolean isInfusedNearby(LivingEntity entity, LivingEntity other) {
        return other != entity && other.m_6084_() && other.m_20280_(entity) <= 256.0 && infused(other);
    }
}
