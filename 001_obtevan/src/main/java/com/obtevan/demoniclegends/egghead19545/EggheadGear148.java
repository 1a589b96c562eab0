/*
 * Reads the Joyboy FORM attribute of an EggheadLuffyEntity as an integer from 0 to 5, or -1 when
 * it can't.
 */
package com.obtevan.demoniclegends.egghead19545;

import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class EggheadGear148 {
    private EggheadGear148() {}

    public static int clientForm(LivingEntity entity) {
        // Returns -1 for other entities, when the level's f_46443_ flag is false, or when m_21204_
        // is null.
        if (!(entity instanceof EggheadLuffyEntity) || !entity.m_9236_().f_46443_
                || entity.m_21204_() == null) {
            return -1;
        }
        AttributeInstance form = entity.m_21051_(JoyboyRegistry.FORM.get());
        // The value is truncated first and then clamped: 7.9 gives 5 and -2.0 gives 0.
        return form == null ? -1 : Math.max(0, Math.min(5, (int) form.m_22135_()));
    }
}
