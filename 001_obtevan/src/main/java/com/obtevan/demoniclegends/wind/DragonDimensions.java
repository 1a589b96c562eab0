/*
 * Gives every entity that WindController.dragon accepts the fixed WindCoverage width, height and
 * eye height. It also calls m_6210_ on such entities as they join a level.
 */
package com.obtevan.demoniclegends.wind;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DragonDimensions {
    @SubscribeEvent
    public static void size(EntityEvent.Size event) {
        // Other entities keep whatever size the event already carries.
        if (WindController.dragon(event.getEntity())) {
            event.setNewSize(EntityDimensions.m_20395_(WindCoverage.WIDTH, WindCoverage.HEIGHT));
            event.setNewEyeHeight(WindCoverage.EYE);
        }
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (WindController.dragon(event.getEntity())) event.getEntity().m_6210_();
    }

    private DragonDimensions() {}
}
