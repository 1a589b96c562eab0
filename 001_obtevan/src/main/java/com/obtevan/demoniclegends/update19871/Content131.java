/*
 * Registers the warlord envelope item and the Registrar131 entity type on the mod bus, gives that
 * type its attributes, and adds the envelope to the mod's own creative tabs.
 */
package com.obtevan.demoniclegends.update19871;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Content131 {
    /**
     * Filled by ObjectHolder injection and also assigned directly inside register.
     */
    @ObjectHolder(value = "demoniclegends:warlord_envelope", registryName = "minecraft:item")
    public static Item ENVELOPE;
    @ObjectHolder(value = "demoniclegends:fleet_admiral_warlord_office", registryName = "minecraft:entity_type")
    public static EntityType<Registrar131> REGISTRAR;

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ITEMS, registry -> {
            // The envelope stacks to at most one.
            ENVELOPE = new Item(new Item.Properties().m_41487_(1));
            registry.register(new ResourceLocation("demoniclegends", "warlord_envelope"), ENVELOPE);
        });
        event.register(ForgeRegistries.Keys.ENTITY_TYPES, registry -> {
            // A 0.6 by 1.8 hitbox, a client tracking range of 64 and an update interval of 10.
            REGISTRAR = EntityType.Builder
                    .m_20704_(Registrar131::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(10)
                    .m_20712_("demoniclegends:fleet_admiral_warlord_office");
            registry.register(new ResourceLocation("demoniclegends", "fleet_admiral_warlord_office"), REGISTRAR);
        });
    }

    /**
     * Needs REGISTRAR to be set already by the registry event. It gives 20 health, zero movement
     * speed and full knockback resistance.
     */
    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(REGISTRAR, Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20).m_22268_(Attributes.f_22279_, 0)
                .m_22268_(Attributes.f_22278_, 1).m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Matches every tab whose id namespace is demoniclegends; the supplier reads ENVELOPE only
        // when it is called.
        if (event.getTabKey().m_135782_().m_135827_().equals("demoniclegends"))
            event.accept(() -> ENVELOPE);
    }
}
