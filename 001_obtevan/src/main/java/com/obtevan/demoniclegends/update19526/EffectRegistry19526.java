/*
 * Registers the combat_effect19526 entity type on the mod event bus. register hands a supplier to
 * the registry. That supplier builds the type and also stores it in TYPE, the same field the
 * object holder annotation names.
 */
package com.obtevan.demoniclegends.update19526;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EffectRegistry19526 {
    @ObjectHolder(value = "demoniclegends:combat_effect19526", registryName = "minecraft:entity_type")
    public static EntityType<CombatEffect19526> TYPE;

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ENTITY_TYPES, new ResourceLocation("demoniclegends", "combat_effect19526"), () -> newEraCreateTYPE143());
    }

    private static EntityType newEraCreateTYPE143() {
        // TYPE is assigned here when the registry calls the supplier. The id string passed to the
        // final builder call matches the name given to event.register.
        TYPE = EntityType.Builder.m_20704_(CombatEffect19526::new, MobCategory.MISC).m_20699_(1f, 1f).m_20702_(192).m_20717_(2).m_20719_().m_20712_("demoniclegends:" + "combat_effect19526");
        return TYPE;
    }
}
