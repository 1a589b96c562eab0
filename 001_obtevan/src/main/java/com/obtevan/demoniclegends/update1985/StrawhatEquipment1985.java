/*
 * Empties both hands of crew entities from three mod namespaces whose registry path matches the
 * strawhat rule. It does this on the server when they join a level and on every living tick
 * afterward, so equipment given later is removed again within a tick.
 */
package com.obtevan.demoniclegends.update1985;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class StrawhatEquipment1985 {
  private StrawhatEquipment1985() {
  }

  public static boolean disarmed(Entity entity) {
    ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
    // Entity types without a registry key are never disarmed, and the namespace must match exactly
    // before the path is tested.
    return id != null
        && (id.m_135827_().equals("minepiece") || id.m_135827_().equals("demoniclegends")
            || id.m_135827_().equals(
                "voidcentury"))
        && UpdateRules1985.disarmedStrawhat(id.m_135815_());
  }

  public static void clear(LivingEntity entity) {
    if (entity.m_9236_().f_46443_ || !disarmed(entity)) {
      return;
    }
    for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.MAINHAND,
        EquipmentSlot.OFFHAND }) {
      // Empty slots are skipped, so they are not rewritten.
      if (entity.m_6844_(slot).m_41619_()) {
        continue;
      }
      entity.m_8061_(slot, ItemStack.f_41583_);
    }
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void join(EntityJoinLevelEvent event) {
    if (event.getEntity() instanceof LivingEntity entity) {
      clear(entity);
    }
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void tick(LivingEvent.LivingTickEvent event) {
    // Runs every tick rather than every twentieth, so an item placed in a hand is cleared on the
    // next tick.
    clear(event.getEntity());
  }
}
