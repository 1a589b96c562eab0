/*
 * Client-side hooks for the Kraken skill: registers KrakenRenderer for the arms entity, and on
 * each tick keeps an ElbaphLuffyEntity's local animation procedure in step with its synced
 * animation.
 */
package com.obtevan.demoniclegends.kraken.client;

import com.obtevan.demoniclegends.kraken.KrakenRegistry;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "demoniclegends", value = Dist.CLIENT,
    bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KrakenClient {
  @SubscribeEvent
  public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(KrakenRegistry.ARMS.get(), KrakenRenderer::new);
  }

  @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
  public static final class Animation {
    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
      if (!(event.getEntity() instanceof ElbaphLuffyEntity luffy)
          || !luffy.m_9236_().f_46443_) {
        return;
      }
      // Only a kraken_gatling procedure is reset to empty; any other running animation is left
      // alone when the synced animation is something else.
      if (luffy.getSyncedAnimation().equals("kraken_gatling")) {
        luffy.setAnimationProcedure("kraken_gatling");
      } else if (luffy.animationprocedure.equals("kraken_gatling")) {
        luffy.setAnimationProcedure("empty");
      }
    }
  }

}
