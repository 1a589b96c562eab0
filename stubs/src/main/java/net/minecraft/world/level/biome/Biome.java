// Stand-in for Minecraft: net.minecraft.world.level.biome.Biome (known by its registry key here).
package net.minecraft.world.level.biome;

public final class Biome {
}
