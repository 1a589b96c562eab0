/*
 * Reports whether a KAIDO_FLAMING legend is in fish phase 2 and, when it is, halves its hit boxes
 * and marks its kaido_flaming parts.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LegendPart;
import com.obtevan.demoniclegends.Profile;

import net.minecraft.world.phys.AABB;

public final class BlueHit90 {

    public static boolean blue(LegendEntity entity) {
        return entity.profile() == Profile.KAIDO_FLAMING &&
                entity.m_20088_().m_135370_(LegendEntity.FISH_PHASE19831) == 2;
    }

    public static AABB scaled(AABB box, double amount) {
        // Every coordinate is multiplied, so the box scales about the world origin, not its
        // centre: x from 10 to 12 at 0.5 becomes 5 to 6.
        return new AABB(box.f_82288_ * amount, box.f_82289_ * amount, box.f_82290_ * amount,
                box.f_82291_ * amount, box.f_82292_ * amount, box.f_82293_ * amount);
    }

    public static AABB region(AABB box, LegendEntity entity) {
        return blue(entity) ? scaled(box, 0.5D) : box;
    }

    public static boolean active(LegendPart part) {
        return blue(part.getParent()) &&
                part.region().model().equals("kaido_flaming");
    }

    private BlueHit90() {}
}
