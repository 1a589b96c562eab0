/*
 * Scales explosion inputs by four and clamps them before passing them on to
 * ImpactExplosion.detonateCharged.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.ImpactExplosion;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.phys.Vec3;

public final class ThrudheimExplosion {
    public static float radius(float vanilla) {
        // Fourfold scale clamped to 0.5..128: e.g. 10 becomes 40, 40 would be 160 and is capped at
        // 128, and 0 is lifted to 0.5.
        return Math.max(0.5F, Math.min(32 * 4, vanilla * 2 * 2));
    }

    public static float strength(float vanilla) {
        // Same fourfold scale with a 0.1 floor and a 64 cap, e.g. 20 would be 80 and is capped at
        // 64.
        return Math.max(0.1F, Math.min(16 * 4, vanilla * 2 * 2));
    }

    public static void detonate(ServerLevel level, Entity source, DamageSource damage, Vec3 center, float power,
                                float horizontal, boolean vertical, boolean fire, ExplosionDamageCalculator calculator) {
        ImpactExplosion.detonateCharged(level, source, damage, center, strength(power), radius(horizontal), vertical, calculator);
    }
}
