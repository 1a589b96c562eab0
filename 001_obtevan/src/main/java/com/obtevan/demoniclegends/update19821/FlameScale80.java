/*
 * Changes size only for entities whose profile is KAIDO_FLAMING. dimensions and bounds use the
 * smaller factor (1 instead of 2, 72.5 instead of 145) when BlueHit90.blue reports true, and any
 * other entity gets its input back unchanged.
 */
package com.obtevan.demoniclegends.update19821;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.update19831.BlueHit90;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.phys.AABB;

public final class FlameScale80 {
    public static boolean flaming(LegendEntity entity) { return entity.profile() == Profile.KAIDO_FLAMING; }
    public static EntityDimensions dimensions(LegendEntity entity, EntityDimensions dimensions) { return flaming(entity) ? dimensions.m_20388_(BlueHit90.blue(entity) ? 1F : 2F) : dimensions; }
    public static AABB bounds(LegendEntity entity, AABB box) { return flaming(entity) ? box.m_82400_(BlueHit90.blue(entity) ? 72.5D : 145D) : box; }
    private FlameScale80() {}
}
