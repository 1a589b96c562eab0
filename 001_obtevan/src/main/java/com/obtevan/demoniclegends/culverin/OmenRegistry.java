/*
 * Registers the culverin entity type as "omen_culverin": MISC category, 0.1 by 0.1 box, tracking
 * range 32, update interval 1, fire-immune.
 */
package com.obtevan.demoniclegends.culverin;

import com.obtevan.demoniclegends.DemonicLegends;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.RegistryObject;

public final class OmenRegistry {
    public static final RegistryObject<EntityType<OmenCulverinEntity>> CULVERIN = DemonicLegends.ENTITIES.register(
            "omen_culverin",
            () -> EntityType.Builder.<OmenCulverinEntity>m_20704_(OmenCulverinEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20702_(32).m_20717_(1).m_20719_()
                    .m_20712_("demoniclegends:omen_culverin"));

    /**
     * Empty; calling it loads the class, which runs the CULVERIN registration.
     */
    public static void initialize() {
    }
}
