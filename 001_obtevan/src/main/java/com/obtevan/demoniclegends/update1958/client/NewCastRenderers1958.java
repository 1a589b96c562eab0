/*
 * Client-only mod-bus registration: the Shakuyaku cast type gets ShakuyakuRenderer1958 and the
 * mod's Enel type gets EnelRenderer1958.
 */
package com.obtevan.demoniclegends.update1958.client;

import com.obtevan.demoniclegends.update1958.CastRegistry1958;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, modid = "demoniclegends",
        value = Dist.CLIENT)
public final class NewCastRenderers1958 {

    /**
     * Factory methods used as renderer providers; each call builds a new renderer from the given
     * context.
     */
    public static ShakuyakuRenderer1958 shakuyaku(EntityRendererProvider.Context context) {
        return new ShakuyakuRenderer1958(context);
    }

    public static EnelRenderer1958 enel(EntityRendererProvider.Context context) {
        return new EnelRenderer1958(context);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) CastRegistry1958.SHAKUYAKU.get(),
                NewCastRenderers1958::shakuyaku);
        event.registerEntityRenderer(MinepieceModEntities.ENEL.get(),
                NewCastRenderers1958::enel);
    }
}
