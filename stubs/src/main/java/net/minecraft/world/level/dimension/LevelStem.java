// Stand-in for Minecraft: net.minecraft.world.level.dimension.LevelStem (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.dimension;

public class LevelStem {
}
