/*
 * Stores form flags on living entities as zero-valued ADDITION attribute modifiers with fixed
 * UUIDs, so the flags never alter attribute values. Readers check the f_22276_ attribute and also
 * f_22283_, while the writer keeps markers only on f_22276_ and strips any it finds on f_22283_.
 * Built on these, it answers whether a Nika entity is resting or locked in berserk, which entities
 * it may hit, and who really dealt a damage source. That last answer feeds FormPolicy127.damage.
 */
package com.obtevan.demoniclegends.update19867;

import com.obtevan.demoniclegends.update19868.NikaEffects128;
import com.obtevan.demoniclegends.update19878.NikaTargets150;
import com.obtevan.demoniclegends.update19880.Bounds152;

import java.util.UUID;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FormState127 {
    public static final UUID REST = UUID.fromString("b674f567-6197-4b77-b726-000000000136");
    public static final UUID NIKA = UUID.fromString("b674f567-6197-4b77-b726-000000000127");
    public static final UUID IMU = UUID.fromString("b674f567-6197-4b77-b726-000000000128");
    public static final UUID BERSERK = UUID.fromString("b674f567-6197-4b77-b726-000000000129");

    public static boolean marker(Entity entity, UUID id) {
        // Non-living entities, or those without an attribute map, never carry markers.
        if (!(entity instanceof LivingEntity living) || living.m_21204_() == null) return false;
        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        if (health != null && health.m_22111_(id) != null) return true;
        AttributeInstance speed = living.m_21051_(Attributes.f_22283_);
        return speed != null && speed.m_22111_(id) != null;
    }

    public static boolean resting(Entity entity) {
        return nika(entity) && marker(entity, REST);
    }

    public static boolean nika(Entity entity) {
        return marker(entity, NIKA);
    }

    public static boolean imu(Entity entity) {
        return marker(entity, IMU);
    }

    public static void marker(LivingEntity living, UUID id, boolean enabled) {
        if (living == null || living.m_21204_() == null) return;
        boolean changed = false;
        AttributeInstance speed = living.m_21051_(Attributes.f_22283_);
        if (speed != null && speed.m_22111_(id) != null) {
            speed.m_22120_(id);
            changed = true;
        }
        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        boolean present = health != null && health.m_22111_(id) != null;
        // Only a mismatch between present and enabled triggers an add or remove, so repeating a
        // call with the same flag changes nothing on f_22276_.
        if (health != null && present != enabled) {
            if (enabled) {
                health.m_22125_(new AttributeModifier(id, "New Era synced form marker", 0.0d,
                        AttributeModifier.Operation.ADDITION));
            } else {
                health.m_22120_(id);
            }
            changed = true;
        }
        // m_6210_ runs only when a modifier was actually added or removed.
        if (changed) living.m_6210_();
    }

    public static boolean locked(Entity entity) {
        if (entity == null || !nika(entity)) return false;
        // Client levels read the BERSERK marker. Servers compare game time with
        // NikaBerserkUntil127, which reads 0 when absent, so berserk is off unless a later time
        // was stored.
        return entity.m_9236_().f_46443_
                ? marker(entity, BERSERK)
                : FormPolicy127.berserk(true,
                        entity.m_9236_().m_46467_(),
                        entity.getPersistentData().m_128454_("NikaBerserkUntil127"));
    }

    public static boolean victim(Entity owner, LivingEntity target) {
        // Protected players are rejected before any other test. The rest require a live, non-owner
        // target that is not a gomu arm and carries neither persistent tag.
        if (NikaTargets150.protectedPlayer(target)) return false;
        return target != null && target != owner && !(target instanceof EntityGomuArmEntity)
                && target.m_6084_() && !target.m_5833_()
                && !target.getPersistentData().m_128471_("LegendsPossessionBody")
                && !target.getPersistentData().m_128471_("NewEraRenderProxy19858");
    }

    public static boolean targetDecision(Entity owner, Entity target, boolean authoritativeSelfWarp) {
        // With an authoritative self-warp the only accepted target is the owner itself; otherwise
        // it must pass victim.
        return authoritativeSelfWarp ? target == owner
                : target instanceof LivingEntity living && victim(owner, living);
    }

    public static Entity source(DamageSource source) {
        // Prefers the causing entity and falls back to the direct one.
        Entity entity = source.m_7639_();
        if (entity == null) entity = source.m_7640_();
        // Follows projectile owners at most three hops, stopping early at a non-projectile or an
        // ownerless projectile. For example, a projectile fired by a projectile that a player owns
        // resolves to the player.
        for (int depth = 0; depth < 3 && entity instanceof Projectile projectile && projectile.m_19749_() != null; depth++) {
            entity = projectile.m_19749_();
        }
        // NikaEffects128 may map the result to a legend entity; if it gives none, the resolved
        // entity itself is returned.
        LivingEntity legend = NikaEffects128.owner(entity);
        return legend == null ? entity : legend;
    }

    public static float damage(DamageSource source, float amount) {
        Entity attacker = source(source);
        // The amount doubles when the attacker has the Imu marker but not the Nika marker.
        return FormPolicy127.damage(amount, nika(attacker), imu(attacker));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void size(EntityEvent.Size event) {
        // LOWEST priority lets Bounds152 set the size after other listeners.
        Bounds152.size(event);
    }
}
