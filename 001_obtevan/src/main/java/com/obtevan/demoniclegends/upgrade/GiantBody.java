/*
 * Gives the height an entity is drawn at: its hitbox height, or Loki's fixed profile height when
 * Loki is not a dragon, then passed through FormPolicy124.adjust.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.update19864.FormPolicy124;

public final class GiantBody {
    public static float visualHeight(LegendEntity entity) {
        // Loki outside his dragon form uses the profile's fixed height.
        float height = entity.profile() == Profile.LOKI && !entity.dragon()
            ? Profile.LOKI.height
            : entity.m_20206_();
        return FormPolicy124.adjust(height, entity);
    }
}
