/*
 * Registers the abyss_construct entity type on the shared DemonicLegends entity register and
 * builds a config spec with one bounded integer and one boolean, both under an abyss section. The
 * static block fills SPEC and both value fields when the class loads, and initialize then
 * registers that spec as a common config under its own file name.
 */
package com.obtevan.demoniclegends.abyss19536;

import com.obtevan.demoniclegends.DemonicLegends;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.RegistryObject;

public final class AbyssRegistry19536 {
    public static final RegistryObject<EntityType<AbyssConstruct19536>> EFFECT = DemonicLegends.ENTITIES.register(
            "abyss_construct",
            () -> EntityType.Builder.<AbyssConstruct19536>m_20704_(AbyssConstruct19536::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20702_(160).m_20717_(3)
                    .m_20712_("demoniclegends:abyss_construct"));
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue MAX_CONSTRUCTS;
    public static final ForgeConfigSpec.BooleanValue TERRAIN;
    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("abyss");
        // Default 6, and values outside 1 to 12 are rejected by the spec's range check.
        MAX_CONSTRUCTS = builder.defineInRange("maximumActiveCastsPerDimension", 6, 1, 12);
        TERRAIN = builder.define("terrainDestruction", true);
        // Popping before build closes the abyss section, so both keys end up nested under abyss.
        builder.pop();
        SPEC = builder.build();
    }
    public static void initialize() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "mine-piece-new-era-abyss.toml");
    }
    private AbyssRegistry19536() { }
}
