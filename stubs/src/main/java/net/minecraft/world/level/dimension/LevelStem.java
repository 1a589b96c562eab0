// Stand-in for Minecraft: net.minecraft.world.level.dimension.LevelStem (a dimension's generator).
package net.minecraft.world.level.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Lacks the dimension type that Minecraft's holds.
 */
public record LevelStem(ChunkGenerator f_63976_) {
    public static final ResourceKey<LevelStem> f_63971_ = ResourceKey.m_135785_(Registries.f_256862_, new ResourceLocation("overworld"));
}
