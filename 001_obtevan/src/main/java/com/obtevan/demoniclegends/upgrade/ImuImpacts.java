/*
 * Deals area damage around orb and morning star impacts, then passes each impact to
 * ImpactExplosion.detonate; terrainTnt only detonates. Each living target near the impact point is
 * hit, leaving out the caster, its owner and the owner's allies. The raw damage is clamped to
 * 0..HIT_LIMIT and then scaled down with distance.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.neronaimu.DemonicOrbEntity;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MorningStarEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Applies distance-scaled area damage around Imu projectile impacts before detonating them. */
public final class ImuImpacts {
    /**
     * Damage is credited to the avatar's owner when there is one. A null caster gives a null
     * owner, which turns off the ally filter.
     */
    private static LivingEntity owner(ImuEntity caster) { return caster == null ? null : caster.avatarOwner() != null ? caster.avatarOwner() : caster; }

    private static void hit(ServerLevel level, Entity exclude, ImuEntity caster, DamageSource source, Vec3 center, float range, float raw) {
        LivingEntity owner = owner(caster);
        // The box query only gathers candidates; the distance test below keeps those whose box
        // centre lies within range.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(range), value -> value.m_6084_() && value != caster && value != owner && (owner == null || !LegendDamage.ally(owner, value)))) {
            double distance = target.m_20191_().m_82399_().m_82554_(center);
            // Falloff runs from full damage at the centre down to a floor of 0.25. Example: raw
            // 100, range 10, distance 4 gives 75 × max(0.25, 1 − 0.4 × 0.75) = 75 × 0.7 = 52.5. At
            // the edge of the range the factor is 0.25, giving 18.75.
            if (distance <= range) target.m_6469_(source, Math.min(ImuDamageBudget.HIT_LIMIT, Math.max(0f, raw)) * (float) Math.max(0.25D, 1.0D - distance / range * 0.75D));
        }
    }

    public static void orb(ServerLevel level, Entity entity, DamageSource source, double x, double y, double z, float power) {
        if (!(entity instanceof DemonicOrbEntity orb)) return;
        Vec3 center = new Vec3(x, y, z); ImuEntity caster = orb.m_19749_() instanceof ImuEntity imu ? imu : null;
        // A NovaOmen orb uses its stored OriginalDamageRange. Otherwise power is clamped to 5..12,
        // so power 20 gives 12 and power 3 gives 5. Either range is floored at 1.
        hit(level, orb, caster, source, center, Math.max(1f, orb.getPersistentData().m_128471_("NovaOmen") ? orb.getPersistentData().m_128457_("OriginalDamageRange") : Math.max(5f, Math.min(12f, power))), orb.blastDamage());
        ImpactExplosion.detonate(level, orb, source, center, power, power * 2f, true, true);
    }

    public static void morningStar(ServerLevel level, Entity entity, DamageSource source, Vec3 center, float power, float maximumDamage, boolean destroy, boolean doubled) {
        if (!(entity instanceof MorningStarEntity star)) return;
        // The range is 18 for a transformed caster and 14 otherwise, including when the caster is
        // null.
        hit(level, star, star.caster(), source, center, star.caster() != null && star.caster().transformed() ? 18f : 14f, star.blastDamage());
        ImpactExplosion.detonate(level, star, source, center, power, maximumDamage, true, true);
    }

    public static void terrainTnt(ServerLevel level, Entity entity, DamageSource source, double x, double y, double z, float power) {
        ImpactExplosion.detonate(level, entity, source, new Vec3(x, y, z), power, power * 2f, true, true);
    }
}
