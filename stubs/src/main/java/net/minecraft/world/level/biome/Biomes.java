// Stand-in for Minecraft: net.minecraft.world.level.biome.Biomes (keys of the vanilla biomes the project names).
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares only these sixteen biome keys; Minecraft's Biomes has a key for every vanilla biome.
 */
public class Biomes {
    public static final ResourceKey<Biome> f_151784_ = key("dripstone_caves");
    public static final ResourceKey<Biome> f_151785_ = key("lush_caves");
    public static final ResourceKey<Biome> f_186761_ = key("meadow");
    public static final ResourceKey<Biome> f_220594_ = key("deep_dark");
    public static final ResourceKey<Biome> f_48157_ = key("savanna");
    public static final ResourceKey<Biome> f_48166_ = key("warm_ocean");
    public static final ResourceKey<Biome> f_48167_ = key("lukewarm_ocean");
    public static final ResourceKey<Biome> f_48168_ = key("deep_lukewarm_ocean");
    public static final ResourceKey<Biome> f_48170_ = key("cold_ocean");
    public static final ResourceKey<Biome> f_48171_ = key("deep_cold_ocean");
    public static final ResourceKey<Biome> f_48172_ = key("deep_frozen_ocean");
    public static final ResourceKey<Biome> f_48174_ = key("ocean");
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    public static final ResourceKey<Biome> f_48205_ = key("forest");
    public static final ResourceKey<Biome> f_48211_ = key("frozen_ocean");
    public static final ResourceKey<Biome> f_48225_ = key("deep_ocean");
    private static ResourceKey<Biome> key(String id) { return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id)); }
}
