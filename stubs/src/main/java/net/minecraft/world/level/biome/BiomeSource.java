// Stand-in for Minecraft: net.minecraft.world.level.biome.BiomeSource.
package net.minecraft.world.level.biome;

public abstract class BiomeSource implements BiomeResolver {
}
