/*
 * Registers the Fuwa fruit item, the Shiki mob, the fuwa_construct effect entity and a Shiki spawn
 * egg through the mod's shared deferred registers, and builds the common config that bounds the
 * Fuwa features. The config spec is built once in the static block, and initialize must be called
 * to register it under its own file name. Mod-bus handlers give Shiki the attributes of
 * GolDRogerEntity and add the fruit and the egg to the mod's creative tab.
 */
package com.obtevan.demoniclegends.fuwa19533;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;

import net.mcreator.minepiece.entity.GolDRogerEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FuwaRegistry19533 {
    public static final RegistryObject<Item> FRUIT = DemonicLegends.ITEMS.register("fuwa_fuwa_no_mi", FuwaFruitItem19533::new);

    public static final RegistryObject<EntityType<ShikiEntity19533>> SHIKI = DemonicLegends.ENTITIES.register("shiki", () -> EntityType.Builder.<ShikiEntity19533>m_20704_(ShikiEntity19533::new, MobCategory.MONSTER)
            .m_20699_(0.6f, 1.8f)
            .m_20702_(96)
            .m_20717_(2)
            .m_20712_("demoniclegends:shiki"));

    public static final RegistryObject<EntityType<FuwaEffectEntity19533>> EFFECT = DemonicLegends.ENTITIES.register("fuwa_construct", () -> EntityType.Builder.<FuwaEffectEntity19533>m_20704_(FuwaEffectEntity19533::new, MobCategory.MISC)
            .m_20699_(1f, 1f)
            .m_20702_(160)
            .m_20717_(1)
            .m_20712_("demoniclegends:fuwa_construct"));

    public static final RegistryObject<Item> EGG = DemonicLegends.ITEMS.register("shiki_spawn_egg", () -> new ReliableEgg87(SHIKI, 0xC4AD4E, 0x332A29, new Item.Properties()));

    /**
     * These config fields are assigned in the static block at the end of the class, which Java
     * runs after the registry fields above and which finishes before initialize can read SPEC.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue MAX_BLOCKS, MAX_ACTORS, MAX_SIDE;

    public static final ForgeConfigSpec.BooleanValue TERRAIN;

    public static void initialize() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "mine-piece-new-era-fuwa.toml");
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Shiki borrows GolDRogerEntity's attribute builder instead of defining its own
        // attributes.
        event.put(SHIKI.get(), GolDRogerEntity.createAttributes().m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab receives the items, and every other tab event is ignored.
        if (event.getTab() != DemonicLegends.TAB.get()) return;
        event.accept(FRUIT);
        event.accept(EGG);
    }

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // All four keys sit under the float_float section of the toml file.
        builder.push("float_float");
        // Forge's spec checks each value against its inclusive min and max when the file loads.
        // For example, readers can rely on MAX_SIDE lying between 2 and 12, with a default of 8.
        MAX_BLOCKS = builder.defineInRange("landmassMaximumBlocks", 256, 8, 512);
        MAX_SIDE = builder.defineInRange("landmassMaximumSide", 8, 2, 12);
        MAX_ACTORS = builder.defineInRange("maximumActiveConstructsPerDimension", 12, 2, 32);
        // Unlike the three bounded integers, this toggle takes only true or false and defaults to
        // true.
        TERRAIN = builder.define("environmentalDamage", true);
        builder.pop();
        SPEC = builder.build();
    }

    private FuwaRegistry19533() {
    }
}
