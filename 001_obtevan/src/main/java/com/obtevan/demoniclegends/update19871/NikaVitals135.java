/*
 * Keeps a MULTIPLY_TOTAL maximum-health modifier on a living entity while FormState127.nika holds
 * for it, and sizes that modifier from the health value the other modifiers produce. Each server
 * tick for a live form holder reinstalls the modifier through install and sets the REST marker
 * from NikaBalance135.idle. Once the form ends, tick calls clear, which removes the modifier and
 * rescales current health. begin sets a persistent entered flag, so health is filled to the new
 * maximum only on the first install; clear drops that flag so the next entry fills again. Healing
 * events are cancelled while the form holds.
 */
package com.obtevan.demoniclegends.update19871;

import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.update19867.FormState127;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Temporary maximum-health modifier for the Nika form, always computed from
 * the attribute value without this modifier.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NikaVitals135 {
    /**
     * Fixed modifier id: withoutForm skips it, and ensure and clear look it up, replace it or
     * remove it by this id.
     */
    public static final UUID HEALTH =
            UUID.fromString("b674f567-6197-4b77-b726-000000000135");

    /**
     * Redoes the attribute calculation in the standard order, leaving out any modifier with the
     * HEALTH id. Additions are summed onto the base, each MULTIPLY_BASE adds that post-addition
     * sum times its amount, and each MULTIPLY_TOTAL then multiplies. Example: base 20, +4 addition
     * gives 24, a 0.5 multiply-base adds 12 for 36, and a 0.25 multiply-total gives 45. No range
     * clamp is applied here.
     */
    public static double withoutForm(AttributeInstance health) {
        double value = health.m_22115_();
        for (AttributeModifier modifier
                : health.m_22104_(AttributeModifier.Operation.ADDITION)) {
            if (!modifier.m_22209_().equals(HEALTH)) {
                value += modifier.m_22218_();
            }
        }
        double base = value;
        for (AttributeModifier modifier
                : health.m_22104_(AttributeModifier.Operation.MULTIPLY_BASE)) {
            if (!modifier.m_22209_().equals(HEALTH)) {
                value += base * modifier.m_22218_();
            }
        }
        for (AttributeModifier modifier
                : health.m_22104_(AttributeModifier.Operation.MULTIPLY_TOTAL)) {
            if (!modifier.m_22209_().equals(HEALTH)) {
                value *= 1.0D + modifier.m_22218_();
            }
        }
        return value;
    }

    /**
     * Returns true only when it changed the modifier. The target amount is healthMultiplier(base)
     * - 1 because MULTIPLY_TOTAL scales by 1 + amount, so a multiplier of 3 becomes an amount of
     * 2. A non-finite or non-positive base leaves the attribute untouched.
     */
    public static boolean ensure(AttributeInstance health) {
        double base = withoutForm(health);
        if (!Double.isFinite(base) || base <= 0.0D) {
            return false;
        }
        double expected = NikaBalance135.healthMultiplier(base) - 1.0D;
        AttributeModifier current = health.m_22111_(HEALTH);
        // An existing modifier with the right operation and an amount within 1e-10 of the target
        // is kept, so repeated ticks do not remove and re-add it.
        if (current != null
                && current.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL
                && Math.abs(current.m_22218_() - expected) < 1.0e-10D) {
            return false;
        }
        // Nothing is present and nothing is needed.
        if (current == null && Math.abs(expected) < 1.0e-10D) {
            return false;
        }
        // The old modifier is removed before a new one is added under the same id. When the target
        // is about zero, the modifier is only dropped.
        if (current != null) {
            health.m_22120_(HEALTH);
        }
        if (Math.abs(expected) > 1.0e-10D) {
            health.m_22118_(new AttributeModifier(
                    HEALTH,
                    "Nika temporary maximum health",
                    expected,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        return true;
    }

    /**
     * With entry, health is filled to the new maximum. Otherwise health is only lowered, and only
     * when it was above the new maximum.
     */
    private static void install(LivingEntity player, boolean entry) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22276_);
        if (attribute == null) {
            return;
        }
        float before = player.m_21223_();
        player.m_21233_();
        ensure(attribute);
        if (entry) {
            player.m_21153_(player.m_21233_());
        } else if (before > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * The entered flag is false before the first call after clear, so only that call fills health.
     * The regen timer and the REST marker are reset on every call.
     */
    public static void begin(LivingEntity player) {
        install(player,
                !player.getPersistentData().m_128471_("NikaVitalsEntered157"));
        player.getPersistentData().m_128379_("NikaVitalsEntered157", true);
        player.getPersistentData().m_128473_("NikaRegenNext135");
        FormState127.marker(player, FormState127.REST, false);
    }

    /**
     * Health is rescaled by NikaBalance135.healthAfterRemoval from the health and maximum read
     * before removal and the maximum read after. The persistent keys and the marker are cleared
     * even when no modifier was present.
     */
    public static void clear(LivingEntity player) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22276_);
        if (attribute != null && attribute.m_22111_(HEALTH) != null) {
            float health = player.m_21223_();
            float maximum = player.m_21233_();
            attribute.m_22120_(HEALTH);
            player.m_21153_(NikaBalance135.healthAfterRemoval(
                    health, maximum, player.m_21233_()));
        }
        player.getPersistentData().m_128473_("NikaRegenNext135");
        player.getPersistentData().m_128473_("NikaVitalsEntered157");
        FormState127.marker(player, FormState127.REST, false);
    }

    public static float incoming(LivingEntity player, DamageSource source,
            float amount) {
        return NikaBalance135.incoming(amount, FormState127.nika(player),
                source.m_269533_(DamageTypeTags.f_268738_));
    }

    /**
     * True when the entity is a Mob with a live target, or when a stored NikaTarget127 UUID
     * resolves in the server level to a living entity that is still alive.
     */
    private static boolean fighting(LivingEntity player) {
        if (player instanceof Mob mob && mob.m_5448_() != null
                && mob.m_5448_().m_6084_()) {
            return true;
        }
        CompoundTag data = player.getPersistentData();
        return data.m_128403_("NikaTarget127")
                && player.m_9236_() instanceof ServerLevel level
                && level.m_8791_(data.m_128342_("NikaTarget127"))
                instanceof LivingEntity target
                && target.m_6084_();
    }

    /**
     * Runs only on the server side.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity player = event.getEntity();
        if (player.m_9236_().f_46443_) {
            return;
        }
        // The modifier is reinstalled every tick so it follows changes in the other health
        // modifiers. The entity counts as active when one of the three skill systems reports
        // running or its "skill" value is nonzero. The horizontal-motion input is true above
        // 0.004.
        if (FormState127.nika(player) && player.m_6084_()) {
            install(player, false);
            player.m_9236_().m_46467_();
            CompoundTag data = player.getPersistentData();
            boolean active = Gear5Player19538.running(player)
                    || KrakenGatling.running(player)
                    || ExpansionCombat.running(player)
                    || data.m_128459_("skill") != 0.0D;
            boolean rest = NikaBalance135.idle(
                    true,
                    player.m_20096_(),
                    player.m_20184_().m_165924_() > 0.004D,
                    active,
                    fighting(player),
                    player.f_20911_ || player.f_20913_ > 0);
            FormState127.marker(player, FormState127.REST, rest);
            return;
        }
        // A form holder that is dead also reaches this point. clear runs only when something is
        // left over, either the modifier or the REST marker, so other entities skip it.
        AttributeInstance attribute = player.m_21051_(Attributes.f_22276_);
        if ((attribute != null && attribute.m_22111_(HEALTH) != null)
                || FormState127.marker(player, FormState127.REST)) {
            clear(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void heal(LivingHealEvent event) {
        if (FormState127.nika(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    private NikaVitals135() {}
}
