// Stand-in for Minecraft: net.minecraft.world.level.levelgen.NoiseGeneratorSettings (named by its registry key only here).
package net.minecraft.world.level.levelgen;

public final class NoiseGeneratorSettings {
}
