/*
 * On the client only, registers a renderer for the entity type held in CthulhuRegistry19518.DAVY,
 * building a CthulhuRenderer19518 from each renderer context through make.
 */
package com.obtevan.demoniclegends.cthulhu19518.client;

import com.obtevan.demoniclegends.cthulhu19518.CthulhuRegistry19518;
import com.obtevan.demoniclegends.cthulhu19518.DavyJonesEntity19518;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client hooks for Cthulhu. */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CthulhuClient19518 {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // DAVY.get() is cast to EntityType<DavyJonesEntity19518> so that the renderer factory's
        // type matches the entity type it is registered for.
        event.registerEntityRenderer((EntityType<DavyJonesEntity19518>) CthulhuRegistry19518.DAVY.get(), CthulhuClient19518::make);
    }

    /**
     * The renderer registration calls this once per context to build the renderer.
     */
    public static CthulhuRenderer19518 make(EntityRendererProvider.Context context) {
        return new CthulhuRenderer19518(context);
    }

}
