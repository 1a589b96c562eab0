/*
 * Helpers for legend attacks: a damage source built from a mod-defined magic damage type, an ally
 * test, and an area attack that damages every non-allied living entity inside a sphere and pushes
 * it outward.
 */
package com.obtevan.demoniclegends;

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
    /**
     * The key is resolved against the level's registry on every hit, so the damage type has to be
     * present in the loaded data.
     */
    private static final ResourceKey<DamageType> MAGIC = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("demoniclegends", "legend_magic"));

    public static boolean hit(LivingEntity victim, Entity projectile, LivingEntity owner, float amount) {
        return victim.m_6469_(new DamageSource(victim.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(MAGIC), projectile, owner), amount);
    }

    /**
     * Allies are the owner itself, whatever owner.m_7307_ accepts, DemonConversion allies and, for
     * a legend, its avatar owner or anything that owner accepts.
     */
    public static boolean ally(LivingEntity owner, Entity e) {
        return owner == e || owner.m_7307_(e) || DemonConversion.allied(owner, e)
                || owner instanceof LegendEntity l
                && (l.avatarOwner() == e || l.avatarOwner() != null && l.avatarOwner().m_7307_(e));
    }

    public static void area(LegendEntity owner, Vec3 at, double radius, float damage, double push) {
        // Runs on the server only and does nothing on the client.
        if (!(owner.m_9236_() instanceof ServerLevel server)) return;
        for (LivingEntity e : server.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(radius), e ->
                e.m_6084_() && !ally(owner, e))) {
            Vec3 center = e.m_20191_().m_82399_();
            // The query box is a cube with half-width radius, so corner entities are removed by a
            // squared-distance check; for example, radius 3 with a centre 4 away gives 16 > 9 and
            // the entity is skipped.
            if (center.m_82557_(at) > radius * radius) continue;
            LivingEntity attacker = owner.avatarOwner() != null ? owner.avatarOwner() : owner;
            // Damage is credited to the avatar owner when there is one and doubled while avatar()
            // is true; knockback follows only if the hit lands.
            if (hit(e, owner, attacker, damage * (owner.avatar() ? 2 : 1))) {
                // Horizontal knockback away from the centre of the area
                Vec3 d = center.m_82546_(at).m_82542_(1, 0, 1).m_82541_().m_82490_(push);
                e.m_5997_(d.f_82479_, 0.3, d.f_82481_);
            }
        }
    }
}
