/*
 * On the client, wraps the rendered name tag of any living entity for which OmenArmor.active is
 * true. The wrapper is the label.demoniclegends.omen_armor component, with the original name
 * content passed as its argument.
 */
package com.obtevan.demoniclegends.update1989.client;

import com.obtevan.demoniclegends.update1989.OmenArmor;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class OmenNames {
    @SubscribeEvent
    public static void name(RenderNameTagEvent event) {
        if (event.getEntity() instanceof LivingEntity entity && OmenArmor.active(entity))
            event.setContent(Component.m_237110_("label.demoniclegends.omen_armor", event.getContent()));
    }

    private OmenNames() {
    }
}
