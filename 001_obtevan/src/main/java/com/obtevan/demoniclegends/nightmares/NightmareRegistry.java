/*
 * Registers the nightmare entity types into the DemonicLegends entity and item registers. These
 * are the gate, wave and water beam as misc entities, plus one monster type and one spawn egg for
 * every NightmareKind. On the mod event bus, it supplies attributes for each kind's type and adds
 * the eggs to the mod's creative tab. NightmarePortal uses TYPES to create summons by kind.
 */
package com.obtevan.demoniclegends.nightmares;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NightmareRegistry
{
    /**
     * Filled in the static block with one entry per NightmareKind.
     */
    public static final EnumMap<NightmareKind, RegistryObject<EntityType<NightmareEntity>>> TYPES =
            new EnumMap<>(NightmareKind.class);

    public static final List<RegistryObject<Item>> EGGS = new ArrayList<>();

    /**
     * The gate, wave and beam types share a 1 by 1 size and the same builder settings.
     */
    public static final RegistryObject<EntityType<NightmarePortal>> PORTAL =
            DemonicLegends.ENTITIES.register("nightmare_portal",
                    () -> EntityType.Builder.m_20704_(NightmarePortal::new, MobCategory.MISC)
                            .m_20699_(1F, 1F).m_20702_(32).m_20717_(1).m_20719_()
                            .m_20712_("demoniclegends:nightmare_portal"));

    public static final RegistryObject<EntityType<NightmareWave>> WAVE =
            DemonicLegends.ENTITIES.register("nightmare_wave",
                    () -> EntityType.Builder.m_20704_(NightmareWave::new, MobCategory.MISC)
                            .m_20699_(1F, 1F).m_20702_(32).m_20717_(1).m_20719_()
                            .m_20712_("demoniclegends:nightmare_wave"));

    public static final RegistryObject<EntityType<ZazaWaterBeam>> WATER_BEAM =
            DemonicLegends.ENTITIES.register("zaza_water_beam",
                    () -> EntityType.Builder.m_20704_(ZazaWaterBeam::new, MobCategory.MISC)
                            .m_20699_(1F, 1F).m_20702_(32).m_20717_(1).m_20719_()
                            .m_20712_("demoniclegends:zaza_water_beam"));

    static
    {
        // Registration happens while the class initializes, so the class must be loaded before the
        // registers fire.
        for (NightmareKind kind : NightmareKind.values())
        {
            RegistryObject<EntityType<NightmareEntity>> type =
                    DemonicLegends.ENTITIES.register(kind.id,
                            () -> EntityType.Builder.m_20704_(NightmareEntity::new, MobCategory.MONSTER)
                                    .m_20699_(kind.width, kind.height).m_20702_(32).m_20717_(1).m_20719_()
                                    .m_20712_("demoniclegends:" + kind.id));
            TYPES.put(kind, type);
            EGGS.add(DemonicLegends.ITEMS.register(kind.id + "_spawn_egg",
                    () -> new ReliableEgg87(type, kind == NightmareKind.ZAZA ? 0x72B5C7 : 0x27344C,
                            kind == NightmareKind.ZAZA ? 0xE8F4E9 : 0xAE769D, new Item.Properties())));
        }
    }

    /**
     * Empty; calling it loads the class and so runs the static registrations.
     */
    public static void initialize()
    {
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event)
    {
        for (NightmareKind kind : NightmareKind.values())
        {
            // Starts from GunkoEntity's attributes and overrides them per kind: health and damage
            // from the kind, movement 0.3, follow range 240, knockback resistance 1, armor 18 for
            // ZAZA and 12 otherwise, and both haki levels from kind.haki.
            event.put(TYPES.get(kind).get(), GunkoEntity.createAttributes()
                    .m_22268_(Attributes.f_22276_, kind.health)
                    .m_22268_(Attributes.f_22281_, kind.damage)
                    .m_22268_(Attributes.f_22279_, 0.3D)
                    .m_22268_(Attributes.f_22277_, 240D)
                    .m_22268_(Attributes.f_22278_, 1D)
                    .m_22268_(Attributes.f_22284_, kind == NightmareKind.ZAZA ? 18D : 12D)
                    .m_22268_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get(), kind.haki)
                    .m_22268_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get(), kind.haki)
                    .m_22265_());
        }
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event)
    {
        // Eggs go only into the mod's own tab.
        if (event.getTab() == DemonicLegends.TAB.get())
            for (RegistryObject<Item> egg : EGGS)
                event.accept(egg);
    }
}
