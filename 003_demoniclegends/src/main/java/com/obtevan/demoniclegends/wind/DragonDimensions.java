/*
 * Gives every entity passing WindController.dragon the WindCoverage width, height and eye height
 * through the size event, and on joining a level asks it to refresh its dimensions so the size
 * event fires again with those values.
 */
package com.obtevan.demoniclegends.wind;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Dragons use a fixed hitbox and eye height; joining a level recomputes the size.
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DragonDimensions {
    @SubscribeEvent
    public static void size(EntityEvent.Size event) {
        // Other entities keep whatever size the event already holds.
        if (!WindController.dragon(event.getEntity())) return;
        event.setNewSize(EntityDimensions.m_20395_(WindCoverage.WIDTH, WindCoverage.HEIGHT));
        event.setNewEyeHeight(WindCoverage.EYE);
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (WindController.dragon(event.getEntity())) event.getEntity().m_6210_();
    }
    private DragonDimensions() {}
}
