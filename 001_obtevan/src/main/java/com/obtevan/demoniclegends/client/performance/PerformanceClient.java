/*
 * Ties the performance caches to the client lifecycle. A cached renderer is registered for one
 * entity type, and every render tick is bracketed by opening the batched frame and trimming
 * caches. Resource reloads and logouts empty the three caches.
 */
package com.obtevan.demoniclegends.client.performance;

import com.obtevan.demoniclegends.standalone.ModelGpuCache;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the cached renderer and clears the client render caches on reload and logout. */
@Mod.EventBusSubscriber(
    modid = "demoniclegends",
    bus = Mod.EventBusSubscriber.Bus.MOD,
    value = Dist.CLIENT)
public final class PerformanceClient {
  private PerformanceClient() {}

  /**
   * Lowest priority makes this listener run after higher-priority listeners of the same event.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(
        MinepieceModEntities.ETHANBARON_V_NUSJURO.get(), CachedNusjuroRenderer::new);
  }

  /**
   * Called by both the reload listener and logout, so all three caches are dropped together.
   */
  public static void clear() {
    ModelGpuCache.clear();
    GeoMeshFrame.clear();
    ClientParticleBudget.clear();
  }

  @SubscribeEvent
  public static void reload(RegisterClientReloadListenersEvent event) {
    event.registerReloadListener((ResourceManagerReloadListener) manager -> clear());
  }

  /**
   * No bus is given here, so this nested class listens on the default Forge bus, while the outer
   * class sits on the mod bus for registration events.
   */
  @Mod.EventBusSubscriber(
      modid = "demoniclegends",
      value = Dist.CLIENT)
  public static final class Ticks {
    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
      // START opens the batched frame before anything renders; END trims only after the frame is
      // done, so nothing is evicted mid-frame.
      if (event.phase == TickEvent.Phase.START) {
        BatchedRigMesh.beginFrame();
      } else {
        GeoMeshFrame.trim();
        ModelGpuCache.trim();
      }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
      PerformanceClient.clear();
    }
  }
}
