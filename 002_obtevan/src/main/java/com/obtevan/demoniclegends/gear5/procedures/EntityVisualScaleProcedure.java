/*
 * Returns a living entity's SIZE attribute value when it has that attribute, and 1.0 for any other
 * entity as a neutral scale.
 */
package com.obtevan.demoniclegends.gear5.procedures;

import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EntityVisualScaleProcedure {
    public static double execute(Entity entity) {
        if (entity instanceof LivingEntity livingEntity && livingEntity.m_21051_(JoyboyRegistry.SIZE.get()) != null) {
            return livingEntity.m_21133_(JoyboyRegistry.SIZE.get());
        }

        return 1.0;
    }
}
