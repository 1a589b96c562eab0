// Stand-in for Minecraft: net.minecraft.world.level.biome.Biomes (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.biome;

public class Biomes {
}
