/*
 * Forces Rocks entities on the server to a fixed 600 base max health, applying it when they join a
 * level and again every 20 ticks of their own tick count.
 */
package com.obtevan.demoniclegends.update1985;

import com.obtevan.demoniclegends.hak19525.entity.RocksEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Balance1985 {
  private Balance1985() {
  }

  private static void apply(LivingEntity entity) {
    if (entity.m_9236_().f_46443_ || !(entity instanceof RocksEntity)) {
      return;
    }
    AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
    // Set only when different, so repeated checks leave the attribute untouched.
    if (health != null && health.m_22115_() != UpdateRules1985.ROCKS_HEALTH) {
      health.m_22100_(UpdateRules1985.ROCKS_HEALTH);
    }
    // Lowering the max health can leave current health above it, so health is clamped down; for
    // example, 900 becomes 600.
    if (entity.m_21223_() > entity.m_21233_()) {
      entity.m_21153_(entity.m_21233_());
    }
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void joined(EntityJoinLevelEvent event) {
    if (event.getEntity() instanceof LivingEntity entity) {
      apply(entity);
    }
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void tick(LivingEvent.LivingTickEvent event) {
    // Runs on every twentieth tick of the entity, so a change made elsewhere lasts at most 20
    // ticks.
    if (event.getEntity().f_19797_ % 20 == 0) {
      apply(event.getEntity());
    }
  }
}
