/*
 * Registers the beast-form entity type that PossessionForms spawns for Saturn: 7 by 5.5 blocks,
 * tracking range 24, updated every tick, fire immune. On the mod event bus it is given the
 * attribute set built for Gunko.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PossessionFormsRegistry {
    public static final RegistryObject<EntityType<SaturnYokaiEntity>> SATURN =
            DemonicLegends.ENTITIES.register("saturn_yokai", () -> EntityType.Builder
            .<SaturnYokaiEntity>m_20704_(SaturnYokaiEntity::new, MobCategory.MISC)
            .m_20699_(7F, 5.5F).m_20702_(24).m_20717_(1).m_20719_()
            .m_20712_("demoniclegends:saturn_yokai"));

    /**
     * Calling this empty method loads the class, which runs the static SATURN registration.
     */
    public static void initialize() {}

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(SATURN.get(), GunkoEntity.createAttributes().m_22265_());
    }
}
