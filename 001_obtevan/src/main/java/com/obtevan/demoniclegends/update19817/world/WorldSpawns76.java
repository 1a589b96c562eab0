/*
 * Handles two server events. When a spawn position is created for the Level.f_46428_ level using
 * the onepiece generator, it sets the spawn to Prison76.safe of the "loguetown" site's arrival
 * point and cancels the event. When the server stops it calls Blueprint76.closeAll.
 */
package com.obtevan.demoniclegends.update19817.world;

import com.obtevan.demoniclegends.update19817.Prison76;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class WorldSpawns76 {
  @SubscribeEvent
  public static void spawn(LevelEvent.CreateSpawnPosition event) {
    if (!(event.getLevel() instanceof ServerLevel level)) {
      return;
    }
    if (!level.m_46472_().equals(Level.f_46428_)
        || !WorldAtlas76.onePiece(level)) {
      return;
    }
    WorldAtlas76.Site site = WorldAtlas76.site("loguetown");
    if (site != null) {
      level.m_8733_(Prison76.safe(level, site.arrival()), 0.0F);
      // The event is cancelled only after the spawn was set; if no "loguetown" site exists it is
      // left uncancelled.
      event.setCanceled(true);
    }
  }

  @SubscribeEvent
  public static void stopped(ServerStoppedEvent event) {
    Blueprint76.closeAll();
  }

  private WorldSpawns76() {}
}
