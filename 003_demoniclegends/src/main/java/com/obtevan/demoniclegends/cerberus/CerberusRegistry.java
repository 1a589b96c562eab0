/*
 * Holds the saber item and the scramble head entity type as registry objects on the deferred
 * registers owned by DemonicLegends, and the creative handler places the saber in the mod's own
 * tab when that tab's contents are built.
 */
package com.obtevan.demoniclegends.cerberus;

import com.obtevan.demoniclegends.DemonicLegends;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/** Registers the Cerberus saber item and the scramble head entity. */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CerberusRegistry {
    public static final RegistryObject<Item> SABER =
            DemonicLegends.ITEMS.register("cerberus", CerberusSaberItem::new);

    /**
     * Scramble creates each head from HEAD, and the id string passed to the builder matches this
     * entry's registry name under the mod namespace.
     */
    public static final RegistryObject<EntityType<ScrambleHead>> HEAD =
            DemonicLegends.ENTITIES.register("cerberus_scramble_head", () ->
                    EntityType.Builder.<ScrambleHead>m_20704_(ScrambleHead::new, MobCategory.MISC)
                            .m_20699_(1.4F, 1.4F).m_20702_(96).m_20717_(1)
                            .m_20712_("demoniclegends:cerberus_scramble_head"));

    /**
     * Has no body: calling it only makes the JVM initialize this class, which runs the register
     * calls in the static fields above.
     */
    public static void initialize() {}

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Compares by identity with the tab held in DemonicLegends.TAB, so the saber is added to
        // that tab alone.
        if (event.getTab() == DemonicLegends.TAB.get()) event.accept(SABER);
    }

    private CerberusRegistry() {}
}
