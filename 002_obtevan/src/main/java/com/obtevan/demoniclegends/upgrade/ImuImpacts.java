/*
 * Handles impacts of Imu projectiles by dealing custom area damage through hit and then delegating
 * the explosion to ImpactExplosion.detonate. hit picks an attacker (the Imu's avatar owner, the
 * Imu itself, or the projectile's owner). It excludes the Imu, that attacker and the attacker's
 * allies, and scales damage by the distance from the blast center to the nearest point of each
 * target's bounding box. The orb path derives its radii from a stored Nova Omen range or the
 * clamped vanilla size. The morning-star path derives them from whether the caster is transformed.
 * The TNT path passes its power straight through.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.neronaimu.DemonicOrbEntity;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MorningStarEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ImuImpacts {
    private static LivingEntity owner(ImuEntity imu) { return imu == null ? null : imu.avatarOwner() != null ? imu.avatarOwner() : imu; }
    private static void hit(ServerLevel level, Entity source, ImuEntity imu, DamageSource cause, Vec3 center, float radius, float strength) {
        LivingEntity attacker = owner(imu);
        // The projectile owner only becomes the attacker when no Imu was resolved.
        if (attacker == null && source instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity living) attacker = living;
        final LivingEntity exempt = attacker;
        // The query box is a cube of half-width radius around the center; the exact distance check
        // below trims its corners.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), candidate -> candidate.m_6084_() && candidate != imu && candidate != exempt && (exempt == null || !LegendDamage.ally(exempt, candidate)))) {
            AABB box = target.m_20191_();
            // Per axis, the gap from the center to the box, zero when the center lies within that
            // span; the three gaps give the distance to the nearest point of the box.
            double dx = Math.max(0, Math.max(box.f_82288_ - center.f_82479_, center.f_82479_ - box.f_82291_));
            double dy = Math.max(0, Math.max(box.f_82289_ - center.f_82480_, center.f_82480_ - box.f_82292_));
            double dz = Math.max(0, Math.max(box.f_82290_ - center.f_82481_, center.f_82481_ - box.f_82293_));
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance > radius) continue;
            // Linear falloff from 1 at the center to 0.25 at the edge. Example: radius 14 and
            // distance 7 give 1 - 0.5 * 0.75 = 0.625; strength 100 is first capped to 75, giving
            // 46.875 damage.
            float falloff = (float) Math.max(0.25, 1.0 - distance / radius * 0.75);
            target.m_6469_(cause, Math.min(75f, Math.max(0, strength)) * falloff);
        }
    }
    public static void orb(ServerLevel level, Entity source, DamageSource cause, double x, double y, double z, float vanilla) {
        if (!(source instanceof DemonicOrbEntity orb)) return;
        // The caster is the orb's owner if it is an Imu, else the Imu avatar of a player owner,
        // else null.
        ImuEntity caster = orb.m_19749_() instanceof ImuEntity direct ? direct : orb.m_19749_() instanceof ServerPlayer player && FruitAbility.avatar(player) instanceof ImuEntity avatar ? avatar : null;
        Vec3 center = new Vec3(x, y, z);
        // Nova Omen orbs use the range stored at spawn (8 or 10); other orbs clamp the vanilla
        // size into 5..12, so 3 becomes 5 and 20 becomes 12.
        float originalRange = orb.getPersistentData().m_128471_("NovaOmen") ? orb.getPersistentData().m_128457_("OriginalDamageRange") : Math.max(5f, Math.min(12f, vanilla));
        hit(level, orb, caster, cause, center, Math.max(1f, originalRange), orb.blastDamage());
        float contactRange = Math.max(1f, Math.min(12f, originalRange));
        // The vanilla explosion size is capped at 0.55 of the contact range. Example: range 10
        // with vanilla 6 gives min(6, 5.5) = 5.5.
        ImpactExplosion.detonate(level, orb, cause, center, Math.min(vanilla, contactRange * 0.55f), contactRange, true, true);
        // Omen orbs also emit a haki burst of half the range, capped at 6.
        if (orb.isOmen()) HakiBurstNetwork.emit(level, center, Math.min(6f, originalRange * 0.50f));
    }
    public static void morningStar(ServerLevel level, Entity source, DamageSource cause, Vec3 center, float vanilla, float dropSpeed, boolean entity, boolean block) {
        if (!(source instanceof MorningStarEntity star)) return;
        // Damage and explosion share a radius of 18 for a transformed caster, else 14; a null
        // caster gives 14. With 14, the vanilla size is capped at 7.7.
        hit(level, star, star.caster(), cause, center, star.caster() != null && star.caster().transformed() ? 18f : 14f, star.blastDamage());
        float radius = star.caster() != null && star.caster().transformed() ? 18f : 14f;
        float vanillaRadius = Math.min(vanilla, radius * 0.55f);
        ImpactExplosion.detonate(level, star, cause, center, vanillaRadius, radius, true, true);
    }
    public static void terrainTnt(ServerLevel level, Entity source, DamageSource cause, double x, double y, double z, float power) {
        // Passes the power as the vanilla size and twice the power as the custom radius.
        ImpactExplosion.detonate(level, source, cause, new Vec3(x, y, z), power, power * 2f, true, true);
    }
}
