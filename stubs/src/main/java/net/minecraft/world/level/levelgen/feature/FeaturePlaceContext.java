// Stand-in for Minecraft: net.minecraft.world.level.levelgen.feature.FeaturePlaceContext (what a feature is placed with).
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Unlike the real context, this one holds no random source and no top-level feature.
 */
public class FeaturePlaceContext<FC> {
    private final WorldGenLevel level; private final ChunkGenerator generator; private final BlockPos origin; private final FC config;
    public FeaturePlaceContext(WorldGenLevel level, ChunkGenerator generator, BlockPos origin, FC config) { this.level = level; this.generator = generator; this.origin = origin; this.config = config; }
    public WorldGenLevel m_159774_() { return level; }
    public ChunkGenerator m_159775_() { return generator; }
    public BlockPos m_159777_() { return origin; }
    public FC m_159778_() { return config; }
}
