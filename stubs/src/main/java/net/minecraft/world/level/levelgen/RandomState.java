// Stand-in for Minecraft: net.minecraft.world.level.levelgen.RandomState (only named as a parameter type by the project).
package net.minecraft.world.level.levelgen;

public class RandomState {
}
