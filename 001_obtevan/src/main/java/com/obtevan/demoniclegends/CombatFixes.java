/*
 * Applies combat rules through Forge events. A positive hit from a haoshoku_infusion carrier puts
 * a covenanted victim under a timed lock kept in persistent data. While the lock lasts, heal
 * events are cancelled, MobEffects.f_19605_ is denied and removed, and each tick stops health from
 * rising above the recorded value. On every 10th tick, the tick handler also hands fixed weapons
 * to two entity types, runs DemonRules.cleanUnsupported on mobs and normalizes minepiece:kaidou.
 * It also gives covenanted players two effects while an infused entity is within 16 blocks.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.standalone.Covenant;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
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
     * LOCK stores the game time at which the lock ends, and HEALTH stores the highest health
     * allowed until then.
     */
    private static final String LOCK = "LegendsCovenantLockedUntil";
    private static final String HEALTH = "LegendsCovenantLockedHealth";
    /**
     * Index 0 goes with max health, 1 with attack damage and 2 with speed in normalizeKaido.
     */
    private static final UUID[] DEMON = {
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000001"),
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000002"),
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000003")
    };

    public static boolean covenanted(LivingEntity entity) {
        // A Covenant rank above 0 counts, so suppress and the player effects skip entities with
        // rank 0 or lower.
        return Covenant.rank(entity) > 0;
    }

    public static boolean infused(Entity entity) {
        // The effect is looked up on every call. If it is not registered, or the entity is null or
        // not living, the result is false.
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(
                "demoniclegends", "haoshoku_infusion"));
        return entity instanceof LivingEntity living && effect != null && living.m_21023_(effect);
    }

    public static boolean locked(LivingEntity entity) {
        // The lock holds while level time is below the stored expiry. For example, an entity
        // suppressed at time 1000 stays locked until time 3400.
        return entity.m_9236_().m_46467_() < entity.getPersistentData().m_128454_(LOCK);
    }

    /** Locks healing and regeneration for 2400 ticks, freezing health at its current value. */
    public static void suppress(LivingEntity entity) {
        // A repeated hit restarts the 2400-tick window and records the current health again.
        if (!covenanted(entity)) return;
        Covenant.suppress(entity);
        entity.getPersistentData().m_128356_(LOCK, entity.m_9236_().m_46467_() + 2400L);
        entity.getPersistentData().m_128350_(HEALTH, entity.m_21223_());
        entity.m_21195_(MobEffects.f_19605_);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingHurtEvent event) {
        // Lowest priority lets this run after other listeners have changed the amount. Either the
        // source's m_7639_ or its m_7640_ entity may carry the infusion.
        if (!event.getEntity().m_9236_().f_46443_ && event.getAmount() > 0.0F
                && (infused(event.getSource().m_7639_()) || infused(event.getSource().m_7640_()))) {
            suppress(event.getEntity());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void heal(LivingHealEvent event) {
        // Highest priority cancels the heal before other listeners act on it.
        if (locked(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void effect(MobEffectEvent.Applicable event) {
        if (event.getEffectInstance().m_19544_() == MobEffects.f_19605_ && locked(event.getEntity())) {
            event.setResult(Event.Result.DENY);
        }
    }

    private static String id(Entity entity) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // An unregistered type yields an empty string, which matches none of the checks in equip
        // or normalizeKaido.
        return key == null ? "" : key.toString();
    }

    public static void equip(LivingEntity entity) {
        String id = id(entity);
        // The id is matched by suffix, so sommers or killingham from any namespace qualifies.
        String itemId = id.endsWith(":sommers") ? "gram_sword"
                : id.endsWith(":killingham") ? "longinus_spear" : null;
        if (itemId == null) return;
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("demoniclegends", itemId));
        // Returning when the main hand already holds the item stops the 10-tick calls from
        // replacing the stack every time.
        if (item == null || entity.m_21205_().m_150930_(item)) return;

        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128347_("Range", itemId.equals("longinus_spear") ? 6.0D : 4.2D);
        entity.m_8061_(EquipmentSlot.MAINHAND, stack);
        if (entity instanceof Mob mob) mob.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    public static void normalizeKaido(LivingEntity entity) {
        if (!id(entity).equals("minepiece:kaidou")) return;
        var form = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("minepiece", "form"));
        // An entity whose form attribute is above 1.0 is left as it is. If the attribute is
        // missing, normalization always runs.
        if (form != null && entity.m_21051_(form) != null && entity.m_21133_(form) > 1.0D) return;

        // The ratio is taken before the attributes change, and Math.max keeps the divisor at least
        // 1. For example, 30 of 60 gives 0.5.
        float ratio = entity.m_21223_() / Math.max(1.0F, entity.m_21233_());
        AttributeInstance maxHealth = entity.m_21051_(Attributes.f_22276_);
        AttributeInstance attackDamage = entity.m_21051_(Attributes.f_22281_);
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (maxHealth != null) maxHealth.m_22120_(DEMON[0]);
        if (attackDamage != null) {
            attackDamage.m_22120_(DEMON[1]);
            attackDamage.m_22100_(1.0D);
        }
        if (speed != null) {
            speed.m_22120_(DEMON[2]);
            speed.m_22100_(.3D);
        }
        entity.getPersistentData().m_128473_("DomiReversiDemon");
        entity.getPersistentData().m_128473_("DomiReversiCaster");
        // This can only lower health. With ratio 0.5 and a new max of 40, health 30 drops to 20,
        // while health under 20 stays.
        entity.m_21153_(Math.min(entity.m_21223_(), entity.m_21233_() * ratio));

        // Caps strength and resistance amplifiers
        for (int pair = 0; pair < 2; pair++) {
            var effect = pair == 0 ? MobEffects.f_19600_ : MobEffects.f_19606_;
            // An amplifier of 31 on the first effect is replaced with a hidden, unlimited-duration
            // one at 29. Amplifiers at or below the limit are left alone.
            int limit = pair == 0 ? 29 : 3;
            var active = entity.m_21124_(effect);
            if (active != null && active.m_19564_() > limit) {
                entity.m_21195_(effect);
                entity.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, limit, false, false));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || !entity.m_6084_()) return;
        if (locked(entity)) {
            var persistent = entity.getPersistentData();
            // Any rise above the stored value is undone, and then the stored value follows the
            // current health. Hits still lower the cap, but nothing raises it. For example, stored
            // 12 with health healed to 15 resets to 12, while a hit to 9 makes 9 the new cap.
            if (persistent.m_128441_(HEALTH) && entity.m_21223_() > persistent.m_128457_(HEALTH)) {
                entity.m_21153_(persistent.m_128457_(HEALTH));
            }
            persistent.m_128350_(HEALTH, entity.m_21223_());
            entity.m_21195_(MobEffects.f_19605_);
        } else {
            // After expiry, both keys are removed so the tag holds no stale values.
            entity.getPersistentData().m_128473_(LOCK);
            entity.getPersistentData().m_128473_(HEALTH);
        }
        // Everything below runs only when the entity's tick count f_19797_ is a multiple of 10,
        // for example 0, 10, 20.
        if (entity.f_19797_ % 10 != 0) return;
        equip(entity);
        if (entity instanceof Mob mob) DemonRules.cleanUnsupported(mob);
        normalizeKaido(entity);

        if (entity instanceof Player player && covenanted(entity)) {
            // The box grows by 16, and 256 is 16 squared, so only infused entities within the
            // matching sphere count.
            boolean hostileEnemySeen = !entity.m_9236_().m_6443_(
                    LivingEntity.class, entity.m_20191_().m_82400_(16.0D),
                    enemy -> enemy != entity && enemy.m_6084_() && enemy.m_20280_(entity) <= 256.0D
                            && infused(enemy)).isEmpty();
            if (hostileEnemySeen) {
                // Both 40-tick effects are reapplied every 10 ticks, so they last while an infused
                // entity stays near and run out at most 40 ticks after it leaves.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, true, true));
            }
        }
    }
}
