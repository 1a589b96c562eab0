/*
 * Registers the Kraken arms entity type as kraken_gatling in DemonicLegends.ENTITIES.
 */
package com.obtevan.demoniclegends.kraken;

import com.obtevan.demoniclegends.DemonicLegends;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.RegistryObject;

public final class KrakenRegistry {
  public static final RegistryObject<EntityType<KrakenArmsEntity>> ARMS =
      DemonicLegends.ENTITIES.register("kraken_gatling",
          () -> EntityType.Builder.<KrakenArmsEntity>m_20704_(
                  KrakenArmsEntity::new, MobCategory.MISC)
              .m_20699_(1F, 1F).m_20702_(128).m_20717_(1).m_20719_()
              .m_20712_("demoniclegends:kraken_gatling"));

  /**
   * Empty body; calling it loads the class, which runs the static ARMS registration.
   */
  public static void initialize() {
  }
}
