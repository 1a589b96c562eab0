/*
 * Picks the height to draw an entity at: the LOKI profile's fixed height for LOKI outside dragon
 * form, otherwise the entity's own m_20206_ value.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

public final class GiantBody {

    public static float visualHeight(LegendEntity entity) {
        return entity.profile() == Profile.LOKI && !entity.dragon()
                ? Profile.LOKI.height
                : entity.m_20206_();
    }
}
