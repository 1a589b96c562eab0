/*
 * Holds shared damage helpers for legend entities. hit deals damage of the legend_magic type
 * unless RubberLightning reports immunity. ally decides who is spared. area combines the two to
 * damage and shove each non-allied living entity within a sphere; an avatar credits its owner as
 * the cause and deals double damage.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.RubberLightning;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LegendDamage {
    private static final ResourceKey<DamageType> MAGIC = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("demoniclegends", "legend_magic"));

    public static boolean hit(LivingEntity target, Entity source, LivingEntity cause, float amount) {
        if (RubberLightning.immune(target, source)) return false;
        // The damage type is resolved from the level's registry access on every call, and the
        // boolean from m_6469_ is returned so callers act only on landed hits.
        return target.m_6469_(new DamageSource(target.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(MAGIC), source, cause), amount);
    }

    /**
     * Allies are the entity itself, entities passing m_7307_, pairs DemonConversion.allied
     * accepts, and, for a LegendEntity, its avatar owner or anything allied with that owner.
     */
    public static boolean ally(LivingEntity self, Entity other) {
        return self == other || self.m_7307_(other) || DemonConversion.allied(self, other)
                || self instanceof LegendEntity legend
                && (legend.avatarOwner() == other || legend.avatarOwner() != null && legend.avatarOwner().m_7307_(other));
    }

    public static void area(LegendEntity legend, Vec3 center, double radius, float damage, double knockback) {
        if (!(legend.m_9236_() instanceof ServerLevel level)) return;
        // The query box is a cube around center; the distance check below narrows it to a sphere,
        // measured to each target's box center.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                entity -> entity.m_6084_() && !ally(legend, entity))) {
            Vec3 point = target.m_20191_().m_82399_();
            // Squared distances avoid a square root: with radius 4, a center 5 away gives 25 > 16
            // and is skipped.
            if (point.m_82557_(center) > radius * radius) continue;
            LivingEntity cause = legend.avatarOwner() == null ? legend : legend.avatarOwner();
            if (!hit(target, legend, cause, damage * (legend.avatar() ? 2 : 1))) continue;
            // The push is horizontal, since y is zeroed before normalising and scaling to
            // knockback; a fixed 0.3 is passed as the vertical part.
            Vec3 push = point.m_82546_(center).m_82542_(1, 0, 1).m_82541_().m_82490_(knockback);
            target.m_5997_(push.f_82479_, 0.3, push.f_82481_);
        }
    }
}
