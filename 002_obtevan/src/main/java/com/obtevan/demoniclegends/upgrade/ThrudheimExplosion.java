/*
 * Scales raw charge and size values into a clamped strength and radius and passes them to
 * ImpactExplosion.detonateCharged.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.ImpactExplosion;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ThrudheimExplosion {
    /**
     * Multiplies by 4 and clamps to 0.1..64: a charge of 2 gives 8, 20 gives 80 and is cut to 64,
     * and 0 gives 0.1.
     */
    public static float strength(final float charge) {
        return Math.max(0.1f, Math.min(64f, charge * 4f));
    }

    /**
     * Same scaling with bounds 0.5..128: a size of 0.1 gives 0.4 and is raised to 0.5, and 40
     * gives 160 and is cut to 128.
     */
    public static float radius(final float size) {
        return Math.max(0.5f, Math.min(128f, size * 4f));
    }

    public static void detonate(final ServerLevel level, final Entity source, final DamageSource type,
                                 final Vec3 position, final float power, final float size,
                                 final boolean fire, final boolean ignored) {
        ImpactExplosion.detonateCharged(level, source, type, position, strength(power), radius(size), fire);
    }
}
