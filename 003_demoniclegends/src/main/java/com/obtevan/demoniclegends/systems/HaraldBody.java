/*
 * Forces every Harald to a fixed 6 by 8 size on Forge size events, with eye height at .86 of
 * HaraldScale.HEIGHT.
 */
package com.obtevan.demoniclegends.systems;

import com.obtevan.demoniclegends.upgrade.HaraldScale;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class HaraldBody {
    /**
     * Lowest priority makes this handler run after the others, so its size wins.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void size(EntityEvent.Size event) {
        if (event.getEntity() instanceof NativeHumans.Harald) {
            event.setNewSize(EntityDimensions.m_20395_(6.0F, 8.0F));
            event.setNewEyeHeight(HaraldScale.HEIGHT * 0.86F);
        }
    }
}
