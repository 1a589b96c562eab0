/*
 * Gives every SaturnYokaiEntity a fixed 24.2 by 31.6 scalable hitbox with eye height 26.4. When
 * such an entity joins a level, its dimensions are refreshed, which fires the size event so the
 * new box applies.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class SaturnSize90 {
  /**
   * Lowest priority runs this after other listeners, so the values it sets are the last ones
   * written.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void size(EntityEvent.Size event) {
    if (event.getEntity() instanceof SaturnYokaiEntity) {
      event.setNewSize(EntityDimensions.m_20395_(24.2F, 31.6F));
      event.setNewEyeHeight(26.4F);
    }
  }

  @SubscribeEvent
  public static void join(EntityJoinLevelEvent event) {
    // Without this refresh, a joining entity could keep the size it had before this listener
    // applied.
    if (event.getEntity() instanceof SaturnYokaiEntity) event.getEntity().m_6210_();
  }

  private SaturnSize90() {
  }
}
