/*
 * Hooks the Kraken arms into the client. One listener registers KrakenRenderer for
 * KrakenRegistry.ARMS on the mod bus. The nested Animation class listens on the default bus to
 * every living tick and keeps an ElbaphLuffyEntity's local animation procedure in step with its
 * synced kraken_gatling animation.
 */
package com.obtevan.demoniclegends.kraken.client;

import com.obtevan.demoniclegends.kraken.KrakenRegistry;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KrakenClient {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers renderers) {
        renderers.registerEntityRenderer((EntityType) KrakenRegistry.ARMS.get(), KrakenRenderer::new);
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
    public static final class Animation {
        @SubscribeEvent
        public static void tick(LivingEvent.LivingTickEvent event) {
            if (!(event.getEntity() instanceof ElbaphLuffyEntity entity) || !entity.m_9236_().f_46443_)
                return;
            // Plays kraken_gatling while the synced value names it, and resets to empty only while
            // the local procedure is still kraken_gatling, so any other animation is left alone.
            if (entity.getSyncedAnimation().equals("kraken_gatling"))
                entity.setAnimationProcedure("kraken_gatling");
            else if (entity.animationprocedure.equals("kraken_gatling"))
                entity.setAnimationProcedure("empty");
        }
    }
}
