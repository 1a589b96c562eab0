// Stand-in for Minecraft: net.minecraft.world.level.biome.BiomeManager (only named as a parameter type by the project).
package net.minecraft.world.level.biome;

public class BiomeManager {
}
