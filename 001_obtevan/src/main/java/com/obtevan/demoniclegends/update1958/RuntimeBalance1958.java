/*
 * Scales combat damage and sets max health for entities that BalancePolicy1958 covers, and gives
 * the transformed Enel form its size. On each server-side hurt event it walks the damage source up
 * its owner chain to the first living entity with its own balance entry. It then multiplies the
 * damage by a flat base factor or by a policy multiplier built from the attacker's combat style,
 * devil fruit, galaxy mark and transformation. Health is applied on join and every 40 ticks, once
 * Runtime19521 and Runtime19517 have declined it, either as a one-time +50 modifier or as a fixed
 * base value.
 */
package com.obtevan.demoniclegends.update1958;

import com.obtevan.demoniclegends.FormSupport;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.update19517.Runtime19517;
import com.obtevan.demoniclegends.update19521.Runtime19521;

import java.util.UUID;

import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class RuntimeBalance1958 {

    /**
     * Fixed id of the vitality modifier; health() looks it up by this id so the +50 bonus is added
     * at most once per entity.
     */
    public static final UUID HEALTH = UUID.fromString("19580000-0000-4000-8000-000000000050");

    /**
     * Returns the registry key of the entity's type as a string, or an empty string for null;
     * BalancePolicy1958 lookups take this key.
     */
    public static String id(Entity e) {
        return e == null ? "" : EntityType.m_20613_(e.m_6095_()).toString();
    }

    /**
     * Server players with the mod's player-variables capability get a style from their selected
     * skill and devil-ability flag. Everyone else, and players without the capability, fall back
     * to the type key.
     */
    public static String combatId(LivingEntity e) {
        if (e instanceof ServerPlayer p) {
            MinepieceModVariables.PlayerVariables v =
                    p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            if (v != null) return BalancePolicy1958.selectedStyle(v.PlayerSkill1, v.UseDevilAbilities);
        }
        return id(e);
    }

    /**
     * Returns the registry key of the devil fruit item the procedure reports, or an empty string
     * for a null entity or an item with no key.
     */
    public static String fruit(Entity e) {
        if (e == null) return "";
        Item fruit = ReturnCharactorDevilFrutiProcedure.execute(e).m_41720_();
        ResourceLocation loc = ForgeRegistries.ITEMS.getKey(fruit);
        return loc != null ? loc.toString() : "";
    }

    /**
     * One step up the ownership chain: a projectile's shooter first, otherwise the entity resolved
     * on the server from the OWNER_UUID tag. The entity must be non-null. A blank tag or a client
     * level gives null, and a malformed UUID is caught so it also gives null.
     */
    public static Entity tagOwner(Entity e) {
        if (e instanceof Projectile p) {
            Entity shooter = p.m_19749_();
            if (shooter != null) return shooter;
        }
        if (e.m_9236_() instanceof ServerLevel level) {
            String s = e.getPersistentData().m_128461_("OWNER_UUID");
            if (!s.isBlank()) {
                try {
                    return FormSupport.resolve(level, UUID.fromString(s));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return null;
    }

    // ไล่ owner ขึ้นไปสูงสุด 8 ชั้นจนเจอ entity ที่มี balance ของตัวเอง
    public static LivingEntity owner(Entity source) {
        Entity current = source;
        // Example: an arrow shot by a summon whose tag names a player. Depth 0 checks the arrow
        // (not living), depth 1 the summon, depth 2 the player. Running out of steps returns null.
        for (int depth = 0; current != null && depth < 8; depth++) {
            if (current instanceof LivingEntity living) {
                String entityId = id(current);
                if (BalancePolicy1958.healthBonus(entityId) || BalancePolicy1958.fixedHealth(entityId) > 0)
                    return living;
            }
            Entity next = tagOwner(current);
            // At the chain's end, or when an entity names itself as owner, the last entity is
            // returned if living, even without a balance entry.
            if (next == null || next == current) return current instanceof LivingEntity l ? l : null;
            current = next;
        }
        return null;
    }

    /**
     * Enel counts as transformed only while its texture string equals this exact value; the damage
     * factor, hitbox and renderer all key off this check.
     */
    public static boolean transformed(Entity e) {
        return e instanceof EnelEntity enel && "newera_enel_amara1958".equals(enel.getTexture());
    }

    public static boolean markedGalaxy(Entity e) {
        return e != null && e.getPersistentData().m_128471_("NewEraGalaxy175");
    }

    /**
     * An unscaled hit gets 1.0, or 1.3 when transformed; a scaled hit defers wholly to
     * BalancePolicy1958.multiplier.
     */
    public static float factor(LivingEntity entity, boolean galaxy, boolean scaled) {
        if (!scaled) return transformed(entity) ? 1.30F : 1.0F;
        return BalancePolicy1958.multiplier(combatId(entity), fruit(entity), galaxy, transformed(entity));
    }

    /**
     * Example: 10 missing health, scaled factor 1.5 and NPC multiplier 2 give a ceiling of 30.
     */
    public static float scaleCeiling(float missing, LivingEntity target) {
        return missing * factor(target, false, true) * Runtime19517.npcMultiplier(target);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingHurtEvent event) {
        // Runtime19517 acts first, so a cancellation or amount change it makes is seen by the
        // checks below.
        Runtime19517.damage(event);
        if (event.isCanceled() || event.getAmount() <= 0 || event.getEntity().m_9236_().f_46443_) return;
        DamageSource src = event.getSource();
        // The causing entity is tried before the direct one; owner(null) returns null at once, so
        // a missing causer falls through to the direct entity.
        LivingEntity attacker = owner(src.m_7639_());
        if (attacker == null) attacker = owner(src.m_7640_());
        if (attacker == null) return;
        Entity direct = src.m_7640_();
        boolean galaxy = markedGalaxy(direct) || markedGalaxy(src.m_7639_());
        // ตีธรรมดาตรงตัว (mob/player) ที่ไม่ได้อยู่ในสกิล ใช้ factor พื้นฐาน
        boolean scaled = galaxy || FenrirDamage.scoped()
                || direct != attacker
                || attacker.getPersistentData().m_128459_("skill") != 0.0D
                || MinePieceBridge.busy(attacker)
                || (attacker instanceof LegendEntity legend && legend.action() > 0)
                || !("mob".equals(src.m_19385_()) || "player".equals(src.m_19385_()));
        // Example: a transformed Enel's plain melee hit of 20, with no skill, action or galaxy
        // mark, stays unscaled and becomes 20 × 1.3 = 26.
        event.setAmount(event.getAmount() * factor(attacker, galaxy, scaled));
    }

    /**
     * If either earlier runtime reports it handled the entity, nothing here runs; dead entities
     * and types with neither a bonus nor a positive fixed value are skipped.
     */
    public static void health(LivingEntity entity) {
        if (Runtime19521.health(entity)) return;
        if (Runtime19517.fixedHealth(entity)) return;
        if (!entity.m_6084_()) return;
        String entityId = id(entity);
        double fixed = BalancePolicy1958.fixedHealth(entityId);
        boolean bonus = BalancePolicy1958.healthBonus(entityId);
        if (!bonus && fixed <= 0) return;
        HealthLimit1958.ensure(Attributes.f_22276_, RangedAttribute.class);
        AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
        if (health == null) return;
        // Max and current health are captured before the change so current health can be rescaled
        // against the new maximum.
        float before = entity.m_21233_();
        float current = entity.m_21223_();
        // When a type has both a bonus and a fixed value, only the bonus is applied; an existing
        // modifier returns early without touching health.
        if (bonus) {
            if (health.m_22111_(HEALTH) != null) return;
            health.m_22125_(new AttributeModifier(
                    HEALTH, "New Era 1.95.8 vitality", 50D, AttributeModifier.Operation.ADDITION));
        } else {
            // The exact comparison makes repeated calls no-ops, so the 40-tick refresh does not
            // keep resetting health.
            if (health.m_22115_() == fixed) return;
            health.m_22100_(fixed);
        }
        entity.m_21153_(BalancePolicy1958.healthAfterChange(current, before, entity.m_21233_()));
    }

    /**
     * Lowest priority and server side only, so other join handlers act before health is applied.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void join(EntityJoinLevelEvent event) {
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof LivingEntity entity)
            health(entity);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        Runtime19517.status(event.getEntity());
        LivingEntity entity = event.getEntity();
        // On the server, every 40 ticks (two seconds at 20 ticks per second), the early returns in
        // health() stop it from reapplying.
        if (!entity.m_9236_().f_46443_ && entity.f_19797_ % 40 == 0) health(entity);
        // No side check guards this, so EnelCombat1958.tick runs for every Enel on client and
        // server alike.
        if (entity instanceof EnelEntity enel) EnelCombat1958.tick(enel);
    }

    @SubscribeEvent
    public static void size(EntityEvent.Size event) {
        // Only transformed Enel gets a 3.6 by 8.0 scalable hitbox with eye height 6.2; other
        // entities keep the size already in the event.
        if (!transformed(event.getEntity())) return;
        event.setNewSize(EntityDimensions.m_20395_(3.6F, 8.0F));
        event.setNewEyeHeight(6.2F);
    }
}
