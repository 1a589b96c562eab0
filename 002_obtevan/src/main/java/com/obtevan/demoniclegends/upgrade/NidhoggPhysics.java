/*
 * Scales dimensions through NidhoggScaling and, for a dragon legend, caps the two values at 6 and
 * 10 through m_20395_. Otherwise it returns the scaled dimensions unchanged.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;

import net.minecraft.world.entity.EntityDimensions;

public final class NidhoggPhysics {
    public static EntityDimensions dimensions(LegendEntity legend, EntityDimensions original) {
        EntityDimensions scaled = NidhoggScaling.dimensions(legend, original);
        return legend.dragon() ? EntityDimensions.m_20395_(Math.min(6.0F, scaled.f_20377_),
                Math.min(10.0F, scaled.f_20378_)) : scaled;
    }
}
