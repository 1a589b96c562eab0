// Stand-in for Minecraft: net.minecraft.world.level.levelgen.RandomState (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.levelgen;

public class RandomState {
}
